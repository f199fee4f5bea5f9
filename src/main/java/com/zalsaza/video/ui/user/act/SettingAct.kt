/*
 * Fills the settings labels (masked phone, build type with version name, cache size), wires each
 * row to its action, and asks the server whether the user already has a referrer. The phone
 * masking keeps the first three and last four digits of an eleven-digit run, so 13812345678 shows
 * as 138****5678. The referrer lookup in checkBind is asynchronous, so the bind row gets its click
 * action only after the response arrives and only when no parent is returned.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.LibApp
import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.FileUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.view.Gravity
import android.widget.Toast
import com.zalsaza.video.R
import com.zalsaza.video.api.HostConfig
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.AliPayBiz
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.biz.IMBiz
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.main.MainActivity
import com.zalsaza.video.ui.token.act.TokenChangePasswordAct
import kotlinx.android.synthetic.main.act_setting.*

class SettingAct : BaseActivity() {

    companion object {

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, SettingAct::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_setting
    }


    override fun initView() {
        setTitle("设置", 1)

        checkBind()

        //phone
        tv_phone.text =
                "${UserBiz.phone}"
                        .replace(Regex("(\\d{3})\\d{4}(\\d{4})"), "$1****$2")

        //version
        if (HostConfig.isTestEnvironment) {
            setting_versionTv.text = "测试版本 v${AppUtil.getVersionName()}"
        } else {
            setting_versionTv.text = "正式v${AppUtil.getVersionName()}"
        }

        //clean
        setting_cleanTv.text = FileUtil.formatFileSize(FileUtil.getTotalCacheSize(LibApp.app))

        // act supplies the activity inside click lambdas; other handlers pass this.
        setting_aboutId.setSingClick { AboutUsAct.start(act) }

        //用户协议
        ll_use_agreement.setSingClick {
            CommonWebActivity.startAct(this, "云帆用户协议", H5Url.USER_AGREEMENT)
        }

        //隐私保护指引
        ll_privacy_agreement.setSingClick {
            CommonWebActivity.startAct(this, "隐私保护指引", H5Url.USER_PRIVACY)
        }

        //清理缓存
        setting_clearCacheId.setSingClick {
            FileUtil.clearCache()
            showNormalToast("清除缓存成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
            // The size shown is measured once when the screen opens, so after clearing it is set
            // straight to 0B instead of being measured again.
            setting_cleanTv.text = "0B"
        }

        //退出
        tv_out.setSingClick {
            // Local state is cleared through UserBiz, AliPayBiz and LiveBiz, and the IM session is
            // logged out, before MainActivity.startClean is called.
            UserBiz.cleanUserInfo()
            AliPayBiz.clearAlipayInfo()
            LiveBiz.clearVideoInfo()
            IMBiz.logoutIM()
            MainActivity.startClean(this)
        }

        setting_versionId.setSingClick {
            //更新版本
            AppBiz.checkVersion(act, true)
        }

        setting_change_password.setSingClick {
            TokenChangePasswordAct.start(act)
        }
    }

    //判断是否绑定过推荐人
    private fun checkBind() {

        newApi.teamDetail(UserBiz.userId).bindMain(this).normalSub({
            val data = it.data

            if (data != null) {
                // A non-null parent means a referrer is already bound: the label changes, iv_bind
                // is hidden and the row gets no click action; if data itself is null, neither
                // branch runs.
                if (data.parent != null) {
                    //有parent 已绑定过推荐人
                    tv_bind.text = "已绑定"
                    iv_bind.gone()

                } else {
                    //没有parent，可去绑定推荐人
                    ll_bind.setSingClick {
                        // isFirst is false here, so the binding screen opens without its skip
                        // action.
                        RelationshipBindingAct.start(act, false)
                    }
                }
            }
        })
    }


}
