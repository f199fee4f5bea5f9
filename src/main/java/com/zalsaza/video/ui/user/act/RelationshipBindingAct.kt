/*
 * Lets the user link a referrer by typing an ID or phone number, sends it through newApi.bindPid,
 * and moves on to MainActivity once the server returns data. The IS_FIRST extra only decides
 * whether a skip action is offered, so the same screen serves as a first-run step and as a later
 * entry point.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.app.Activity
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.ui.main.MainActivity
import kotlinx.android.synthetic.main.act_relationship_binding.*

class RelationshipBindingAct : BaseActivity() {

    companion object {

        val IS_FIRST = "isFirst"

        @JvmStatic
        fun start(act: Activity, isFirst: Boolean) {
            act.startActivity(IntentUtil.createIntent(act, RelationshipBindingAct::class.java,
                    IS_FIRST to isFirst))
        }

        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, RelationshipBindingAct::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.act_relationship_binding
    }

    override fun initView() {

        // Defaults to true, so the no-argument start overload behaves like start(act, true) and
        // shows the skip action.
        val isFirst = intent.getBooleanExtra(IS_FIRST, true)

        if (isFirst) {
            setTitle("关系绑定")
            setRightClick("跳过") {
                MainActivity.start(this)
            }
        } else {
            setTitle("关系绑定")
        }

        setClick()
    }

    private fun setClick() {
        tv_binding.setSingClick {

            val referrer =  et_id.text.toString()

            // Only an empty field is rejected here; any other text is sent to the server as typed.
            if (referrer.isEmpty()){
                ToastUtil.error("推荐人ID/手机号不能为空")
            } else {

                newApi.bindPid(referrer).bindMain(this).normalSub({
                    // A successful response whose data is null shows no message and leaves the
                    // user on this screen.
                    if (it.data != null) {
                        ToastUtil.success("绑定成功！")
                        MainActivity.startClean(this)
                    }
                }, {
                    ToastUtil.error("绑定上下级异常")
                })
            }
        }
    }

}
