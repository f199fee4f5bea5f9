/*
 * Changes the signed-in user's password by phone verification. The screen shows the stored phone
 * masked and puts a server-issued image captcha dialog in front of the SMS request, then submits
 * the new password with the SMS code. Text watchers on the four fields keep the submit button
 * enabled only while the phone, the code and the two passwords pass their checks. Requesting a
 * code starts a 60-second countdown that locks the send button until it completes. Both requests
 * are bound to the activity through bindMain, and their results are shown as toasts.
 */
package com.zalsaza.video.ui.token.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.gone
import a.tlib.utils.getString
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.text.Editable
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.ui.user.dialog.ImageCheckDia
import io.reactivex.Observable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.act_token_change_password.*
import java.util.concurrent.TimeUnit

/**
 *
 *@description  修改密码
 */
class TokenChangePasswordAct : BaseActivity() {
    /**
     * Launches this screen from any activity with a plain intent that carries no extras.
     */
    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, TokenChangePasswordAct::class.java))
        }
    }
    override fun getLayoutId() = R.layout.act_token_change_password

    override fun initView() {
        setTitle("手机验证",1)
        inputMonitor()
        // inputMonitor runs first, so this setText fires the phone watcher. Masking keeps the
        // length at 11, e.g. 13812345678 becomes 138****5678, which still passes every
        // 11-character check.
        et_phone.setText(
            UserBiz.phone.replace("(\\d{3})\\d{4}(\\d{4})".toRegex(), "$1****$2")
        )
        // The masked text is for display only; both requests send the unmasked UserBiz.phone
        // instead.
        et_phone.isEnabled = false

        tv_change.setSingClick {
            val code = et_verification_code.getString()
            // Sends the password, the confirmation, the unmasked phone, the SMS code and the
            // device id. The activity closes only on a SUCCESS response.
            newApi.tokenChangePassword(
                et_password.text.toString(),
                et_confirm_password.text.toString(),
                UserBiz.phone,
                code, AppUtil.deviceId
            ).bindMain(this).normalSub({
                if (it.code == ResWrapper.SUCCESS) {
                    showNormalToast("密码修改成功！")
                    finish()
                } else {
                    showErrorToast(it.message)
                }
            })
        }
        tv_send_sms.setSingClick {
            // A code is requested only once both passwords are six characters long and identical,
            // so the user cannot reach the SMS step with invalid passwords.
            if (et_phone.text.length == 11
                && et_password.length() == 6
                && et_confirm_password.length() == 6
                && et_password.getString() == et_confirm_password.getString()
            ) {
                // Fetches an image captcha first. Its data map must carry both client and captcha,
                // and a null map ends the callback without a toast.
                newApi.captcha().bindMain(this).normalSub({data->
                    if (data.code==ResWrapper.SUCCESS){
                        val map= data.data?:return@normalSub
                        if (map["client"] == null || map["captcha"] == null) {
                            showErrorToast("验证码加载失败")
                            return@normalSub
                        }
                        // The dialog receives the phone and both captcha values. A true result
                        // through sendResult means the SMS went out and starts the lockout.
                        ImageCheckDia.newInstance(UserBiz.phone, map["client"]!!, map["captcha"]!!)
                            .show(supportFragmentManager)
                            .sendResult = { isSend ->
                                if (isSend) {
                                    tv_send_sms.isEnabled = false
                                    // Emits 0 through 60 once a second, starting immediately, so
                                    // the label counts from 60 秒 down to 0 秒. The completion
                                    // action then re-enables the button with its retry label, and
                                    // errors are ignored.
                                    Observable.intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                                        .bindMain(this)
                                        .subscribe(
                                            Consumer { elapsed: Long -> tv_send_sms.text = (60 - elapsed).toString() + " 秒" },
                                            Consumer {},
                                            Action {
                                                tv_send_sms.isFocusable = true
                                                tv_send_sms.isEnabled = true
                                                tv_send_sms.setText("重新获取")
                                            })
                                }
                        }
                    }else{
                        showErrorToast(data.message,)
                    }
                })
            } else {
                showNormalToast("请完善手机号和密码")
            }
        }
    }

    /**
     * Each watcher recomputes the same button rule, so editing the fields in any order updates the
     * button. Each watcher also toggles the error label for its own field.
     */
    private fun inputMonitor() {
        et_phone.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                tv_change.isEnabled = (et_phone.length() == 11
                        && et_verification_code.length() == 6
                        && et_password.getString() == et_confirm_password.getString())
                tv_error_msg_1.gone(et_phone.length() == 11)
            }
        })
        et_verification_code.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                tv_change.isEnabled = (et_phone.length() == 11
                        && et_verification_code.length() == 6
                        && et_password.getString() == et_confirm_password.getString())
                tv_error_msg_2.gone(et_verification_code.length() == 6)
            }
        })
        et_password.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                tv_change.isEnabled = (et_phone.length() == 11
                        && et_verification_code.length() == 6
                        && et_password.getString() == et_confirm_password.getString())
                tv_error_msg_3.gone(et_password.length() == 6)
            }
        })
        et_confirm_password.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // A confirmation that has 6 characters and matches the password recomputes the
                // button state; any other disables the button and shows the error text.
                if (et_confirm_password.length() == 6 && et_confirm_password.text.toString() == et_password.text.toString()) {
                    tv_change.isEnabled = (et_phone.length() == 11
                            && et_verification_code.length() == 6
                            && et_password.getString() == et_confirm_password.getString())
                    tv_error_msg_4.gone(true)
                } else {
                    tv_change.isEnabled = false
                    tv_error_msg_4.gone(false)
                }
            }
        })
    }
}
