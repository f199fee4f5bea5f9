/*
 * Runs the real-name authentication screen, where a name and ID number are checked first by the
 * server and then by a face scan. The tap on the next button starts a chain of calls. First,
 * initSmartVerify sends the typed values and the device meta info and gets back a certify_id.
 * Second, faceVerify runs the face check on that id. Third, certification records the result with
 * the same id, name and ID number. UserBiz.isAuth changes only in that last step.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.isEmpty
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.logger.YLog

import android.annotation.SuppressLint
import android.app.Activity

import com.aliyun.identity.platform.api.IdentityPlatform
import com.google.android.material.textfield.TextInputEditText
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RTextView
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.ui.main.MainActivity

/***
 *description: 实名认证页面
 */
class AuthenticationAct : BaseActivity() {

    companion object {

        @JvmStatic
        fun start(act: Activity) {
            // Starts the screen with no extras, so everything it needs comes from the user's
            // input.
            act.startActivity(IntentUtil.createIntent(act, AuthenticationAct::class.java))
        }

    }

    override fun getLayoutId() = R.layout.act_authentication

    override fun initView() {
        setTitle("实名认证")
        // Makes the title bar transparent so the layout's background shows behind it.
        titleBar!!.setBarColor(R.color.translucent)
        // The identity SDK is installed here, before setClick registers the handler that calls
        // getMetaInfo and faceVerify.
        IdentityPlatform.getInstance().install(this)
        setClick()
    }

    @SuppressLint("CheckResult")
    private fun setClick() {
        findViewById<RTextView>(R.id.tv_next).setSingClick {
            val userName = findViewById<TextInputEditText>(R.id.et_name).text.toString()
            val userId = findViewById<TextInputEditText>(R.id.et_id_number).text.toString()
            // The name, ID number and meta info are read before the emptiness check below, but
            // they are only used if both fields are filled.
            val metaInfo = IdentityPlatform.getMetaInfo(this)

            // Both fields must be non-empty before any network call is made; otherwise only the
            // toast at the else branch is shown.
            if ((!findViewById<TextInputEditText>(R.id.et_name).isEmpty()) && (!findViewById<TextInputEditText>(R.id.et_id_number).isEmpty()))
                newApi
                    .initSmartVerify(userName, userId, metaInfo)
                    .bindMain(this)
                    .normalSub({
                        // If the response has no data, or the data has no certify_id, nothing
                        // happens and no message is shown to the user.
                        it.data?.let { data ->
                            YLog.d(data["certify_id"])
                            data["certify_id"]?.let { certifyId ->

                                IdentityPlatform.getInstance()
                                    .faceVerify(certifyId, null) { response ->
                                        if (1000 == response.code) {
                                            // The certifyId that passed the face check is sent
                                            // back with the same name and ID number so the server
                                            // can confirm the result.
                                            newApi.certification(certifyId, userName, userId)
                                                .bindMain(this)
                                                .normalSub({
                                                    // Only ResWrapper.SUCCESS counts as authenticated;
                                                    // any other code clears isAuth and shows the
                                                    // server's message.
                                                    if (it.code == ResWrapper.SUCCESS) {
                                                        UserBiz.isAuth = true
                                                        // Posts a null Unit on the mine_refresh channel so
                                                        // that any subscribers reload their user state after
                                                        // authentication.
                                                        LiveEventBus
                                                            .get<Unit>("mine_refresh")
                                                            .post(null)
                                                        ToastUtil.success("认证成功！")
                                                        MainActivity.start(act)
                                                    } else {
                                                        UserBiz.isAuth = false
                                                        ToastUtil.error(it.message)
                                                    }
                                                })
                                        } else {
                                            // A face check result code other than 1000 is logged
                                            // with its message, and the user sees only a generic
                                            // failure toast.
                                            YLog.d("${response.code}   ${response.message}")
                                            ToastUtil.error("认证失败！")
                                        }
                                        return@faceVerify true
                                    }
                            }
                        }

                    }, {
                        // Error handler for the first request only; the message it shows may be
                        // null.
                        ToastUtil.error(it?.message)
                    })
            else
                ToastUtil.error("姓名和身份证号不能为空")
        }
    }

}
