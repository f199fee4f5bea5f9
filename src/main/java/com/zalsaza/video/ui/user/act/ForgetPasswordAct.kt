/*
 * A password-reset screen: the user enters a phone number, a new password twice and an SMS code,
 * and must tick the agreement box before submitting. Text watchers on the four inputs recompute
 * the submit button's enabled state after each edit and toggle one error label per field.
 * Requesting an SMS first checks the phone and both passwords, then fetches an image captcha and
 * shows ImageCheckDia; a positive result from that dialog starts a 60-second countdown on the send
 * button. Submitting sends phone, code, device id and both passwords through newApi.resetPassword,
 * stores any returned user and closes the screen.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.gone
import a.tlib.utils.getString
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.app.Activity
import android.text.Editable

import com.ruffian.library.widget.RTextView
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.user.dialog.ImageCheckDia

import io.reactivex.Observable

import kotlinx.android.synthetic.main.act_forget_password.*

import java.util.concurrent.TimeUnit

class ForgetPasswordAct : BaseActivity() {
    companion object {
        @JvmStatic
        fun start(act: Activity) {
            // Opens the screen with a bare intent; no extras are passed or read.
            act.startActivity(IntentUtil.createIntent(act, ForgetPasswordAct::class.java))
        }
    }

    override fun getLayoutId() = R.layout.act_forget_password

    // 8-16 letters and digits, containing at least one of each
    private val regex = "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,16}\$"

    override fun initView() {
        setTitle("忘记密码", 1)
        inputMonitor()
        findViewById<RTextView>(R.id.tv_change_password).setSingClick {
            // A phone shorter or longer than 11 characters returns silently, with no toast; the
            // checkbox is only checked here, not in the watchers.
            if (et_phone.length() != 11) return@setSingClick
            if (!cb_check.isChecked) {
                showNormalToast("请阅读并勾选服务协议")
                return@setSingClick
            }
            val captcha = et_verification_code.getString()
            // Both password fields are sent as typed; the only match check is the one the watchers
            // apply to the button.
            bindMain(
                newApi.resetPassword(
                    et_phone.text.toString(),
                    captcha,
                    AppUtil.deviceId,
                    et_password.text.toString(), et_confirm_password.text.toString()
                ), this
            ).normalSub {
                if (it.code == ResWrapper.SUCCESS) {
                    // A success with null data still shows the toast and finishes; only non-null
                    // data is saved.
                    it.data?.let { user -> UserBiz.saveUserInfo(user) }
                    showNormalToast("密码修改成功！")
                    finish()
                } else {
                    showErrorToast(it.message)
                }
            }
        }

        tv_send_sms.setSingClick {
            // Each password must match the regex: "abc12345" passes, "12345678" fails the
            // all-digits lookahead and "abcdefgh" fails the all-letters one.
            if (et_phone.text.length != 11 || !et_password.text.matches(regex.toRegex()) || !et_confirm_password.text.matches(
                    regex.toRegex()
                )
            ) {
                showErrorToast("请完善手机号和密码")
                return@setSingClick
            }
            bindMain(
                newApi.captcha(),
                this
            ).normalSub {
                if (it.code == ResWrapper.SUCCESS) {
                    it.data?.let { data ->
                        if (data["client"] != null && data["captcha"] != null) {
                            ImageCheckDia.newInstance(
                                et_phone.getString(),
                                data["client"]!!,
                                data["captcha"]!!
                            ).show(supportFragmentManager).apply {
                                // sendResult is set on the dialog returned by show, so it is in
                                // place before the user acts; true means the SMS step went
                                // through.
                                sendResult = {
                                    if (it) {
                                        // 60 second countdown before another code can be requested
                                        this@ForgetPasswordAct.tv_send_sms.isEnabled = false
                                        // intervalRange(0, 61, 0, 1, SECONDS) emits 0 at once,
                                        // then 1 to 60 a second apart, 61 values in all, and then
                                        // completes.
                                        bindMain(
                                            Observable.intervalRange(
                                                0,
                                                61,
                                                0,
                                                1,
                                                TimeUnit.SECONDS
                                            ),
                                            this@ForgetPasswordAct
                                        )
                                            .subscribe({
                                                // Here it is the tick count, so the label reads "60
                                                // 秒" at tick 0 down to "0 秒" at tick 60.
                                                this@ForgetPasswordAct.tv_send_sms.text = "${60 - it} 秒"
                                            }, {

                                            }, {
                                                // Only completion re-enables the button and sets its
                                                // label to request again.
                                                this@ForgetPasswordAct.tv_send_sms.apply {
                                                    isFocusable = true
                                                    isEnabled = true
                                                    text = "重新获取"
                                                }
                                            })
                                    }
                                }
                            }
                        } else {
                            showErrorToast("验证码加载失败")
                        }
                    }
                } else {
                    showErrorToast(it.message)
                }
            }
        }

        tv_user_agreement.setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_AGREEMENT)
        }
        tv_user_privacy.setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_PRIVACY)
        }
    }

    private fun inputMonitor() {
        et_phone.addTextChangedListener(object :
            TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The button needs an 11-character phone, a 6-character code and equal passwords;
                // this watcher does not re-run the password regex.
                tv_change_password.isEnabled =
                    et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString()
                // The phone error label's visibility follows whether the phone has exactly 11
                // characters.
                tv_error_msg_1.gone(et_phone.length() == 11)
            }
        })

        et_verification_code.addTextChangedListener(object :
            TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                tv_change_password.isEnabled =
                    et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString()
            }
        })

        et_password.addTextChangedListener(object :
            TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // An invalid password shows the error and disables the button.
                if (!et_password.text.matches(regex.toRegex())) {
                    // A password that fails the regex disables the button whatever the other
                    // fields hold.
                    tv_change_password.isEnabled = false
                    tv_error_msg_2.gone(false)
                } else {
                    tv_change_password.isEnabled =
                        et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString()
                    // Once the password is valid, the button falls back to the shared phone, code
                    // and match rule.
                    tv_error_msg_2.gone(true)
                }
            }
        })

        et_confirm_password.addTextChangedListener(object :
            TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // The confirmation fails either by not matching the regex or by differing from the
                // first password, e.g. "abc12345" against "abc12346".
                if (!et_confirm_password.text.matches(regex.toRegex()) || et_password.text.toString() != et_confirm_password.text.toString()) {
                    tv_change_password.isEnabled = false
                    tv_error_msg_3.gone(false)
                } else {
                    // A valid, matching confirmation restores the shared rule and hides the
                    // confirmation error label.
                    tv_change_password.isEnabled =
                        et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString()
                    tv_error_msg_3.gone(true)
                }
            }
        })
    }
}
