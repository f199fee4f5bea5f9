/*
 * Shows a shop's phone number, name and code handed over by start, and binds the current user to
 * that code when tv_bind is tapped. Open it only through start, because initView reads both extras
 * without checks and throws if either is missing.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.StringUtils
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.view.View
import android.widget.TextView
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.model.ShopCodeInfoBean

class InvitationShopActivity : BaseActivity(){


    override fun getLayoutId() = R.layout.activity_invitation_shop
    /**
     * Both shown in tv_shop_code and sent to bindSuperior; it stays empty until initView reads it
     * from the intent.
     */
    var shop_code = ""
    lateinit var data :ShopCodeInfoBean

    companion object{
        val NAME = "name"
        val CODE = "code"
        fun start(act: Activity, info : ShopCodeInfoBean,code :String) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,InvitationShopActivity::class.java,
                    NAME to info,
                    CODE to code
                )
            )
        }
    }

    override fun initView() {
        setTitle("")
        shop_code = intent.getStringExtra(CODE)!!
        // The bean arrives as a Serializable extra under NAME; the cast throws if that extra is
        // absent or of another type.
        data = intent.extras?.get(NAME) as ShopCodeInfoBean
        if (!StringUtils.isEmpty(data.toString())){
            findViewById<TextView>(R.id.tv_phone_no).text ="手机号码：" + data.mobile_phone
            findViewById<TextView>(R.id.tv_shop_code).text =shop_code
            if(!StringUtils.isEmpty(data.shop_name)){
                findViewById<TextView>(R.id.tv_shop_name).text ="店铺名称：" + data.shop_name
            }else{
                findViewById<TextView>(R.id.tv_shop_name).text = "店铺名称：暂未填写"
            }

        }

    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.tv_bind -> {//立即绑定店铺
                // The request is tied to this activity through bindMain; only a successful
                // response shows the toast and closes the screen.
                newApi.bindSuperior(shop_code,"0")
                    .bindMain(this)
                    .normalSub {
                        ToastUtil.normal("绑定成功")
                        finish()
                    }
            }
        }
    }


}
