/*
 * Runs the phone-number login screen. The login button is enabled once both fields are long
 * enough, and a login request is sent only for an 11-character phone number with the agreement box
 * checked. Requesting an SMS code first loads a captcha and shows the image-check dialog. If the
 * dialog reports success, the send button is locked behind a 60-second countdown. Other buttons
 * start WeChat authorization, open the agreement page or switch to password login.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.getString
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import a.tlib.utils.ToastUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.text.Editable
import android.text.InputFilter
import android.view.Gravity
import android.widget.Toast
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.ShareBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.user.dialog.ImageCheckDia
import io.reactivex.Observable
import java.util.concurrent.TimeUnit
import com.zalsaza.video.R
import kotlinx.android.synthetic.main.act_phone_login.*

/**
 * 手机号登录
 */
class PhoneLoginAct() : BaseActivity() {

    override fun getLayoutId() = R.layout.act_phone_login

    override fun initView() {
        setTitle("", 1)
        // The code field accepts at most 8 characters, and the watchers enable login from 6, so
        // codes of 6 to 8 characters can be submitted.
        et_sms_code.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
        inputMonitor()
        setClick()
    }

    private fun setClick() {
        intent.getBooleanExtra("hasRedBag", false)
        tv_login.setSingClick {
            // The button is enabled at 11 or more characters, but a click only does anything at
            // exactly 11.
            if (et_phone.length() == 11) {
                if (!iv_cheackbtn.isChecked) {
                    ToastUtil.normal("请阅读并勾选服务协议")
                    return@setSingClick
                }
                val smsCode = et_sms_code.getString()
                // Sends the phone, the code and the device id, with this activity showing a
                // loading state during the request.
                newApi.login(et_phone.getString(), smsCode, AppUtil.deviceId).bindMain(this).normalSub(onSucc = { t ->
                    if (t.code == 200) {
                        // A response code of 200 only shows the server message as a toast; login
                        // proceeds on ResWrapper.SUCCESS, and any other code is ignored here.
                        showErrorToast(t.message, Toast.LENGTH_SHORT, Gravity.CENTER)
                    } else if (t.code == ResWrapper.SUCCESS) {
                        // Data is asserted non-null on success and handed to UserBiz.login with
                        // this activity.
                        UserBiz.login(t.data!!, act)
                    }
                }, showLoading = this)
            }
        }
        tv_wechat.setSingClick {
            ShareBiz.wxAuthor()
        }
        bt_send_sms.setSingClick {
            if (et_phone.getString().isEmpty()) {
                showErrorToast("请输入手机号", Toast.LENGTH_SHORT, Gravity.CENTER)
                return@setSingClick
            }
            if (et_phone.getString().length != 11) {
                showErrorToast("请输入正确的手机号", Toast.LENGTH_SHORT, Gravity.CENTER)
                return@setSingClick
            }
            // Both "client" and "captcha" must be present in the response data before the dialog
            // is shown; otherwise a load-failure toast appears.
            newApi.captcha().bindMain(
                this
            ).normalSub(onSucc = {
                if (it.code == ResWrapper.SUCCESS) {
                    it.data?.let { data ->
                        if (data["client"] != null && data["captcha"] != null) {
                            // The dialog gets the phone number and both captcha values, and it
                            // reports back through sendResult with a boolean.
                            ImageCheckDia.newInstance(
                                et_phone.getString(),
                                data["client"]!!,
                                data["captcha"]!!
                            ).show(supportFragmentManager).sendResult = {
                                if (it) {
                                    bt_send_sms.isEnabled = false
                                    // Emits 0 through 60, the first immediately and then one per
                                    // second, so the label counts from "60 秒" down to "0 秒" over
                                    // 61 ticks.
                                    Observable.intervalRange(
                                        0,
                                        60 + 1L,
                                        0,
                                        1,
                                        TimeUnit.SECONDS
                                    ).bindMain(this)
                                        .subscribe({
                                            bt_send_sms.text = (60 - it).toString() + " 秒"
                                        }, {}) {
                                            // Runs only on completion, since the error handler is
                                            // empty; it restores the button and offers a resend.
                                            bt_send_sms.isFocusable = true
                                            bt_send_sms.isEnabled = true
                                            bt_send_sms.text = "重新获取"
                                        }
                                }
                            }
                        } else {
                            showErrorToast("验证码加载失败", Toast.LENGTH_SHORT, Gravity.CENTER)
                        }
                    }
                } else {
                    // A failed captcha request shows the server message instead.
                    showErrorToast(it.message, Toast.LENGTH_SHORT, Gravity.CENTER)
                }
            })
        }

        tv_user_agreement.setSingClick {
            CommonWebActivity.startAct(this, "注册协议", H5Url.USER_AGREEMENT)
        }

        tv_password.setSingClick {
            PasswordLoginAct.start(act)
        }
    }

    // Both watchers apply the same rule, so the button state updates whichever field changes.
    fun inputMonitor() {
        et_phone.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                // For example, an 11-digit phone with a 5-character code stays disabled, and
                // typing the sixth character enables login.
                tv_login.isEnabled = et_phone.length() >= 11 && et_sms_code.length() >= 6
            }
        })
        et_sms_code.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                tv_login.isEnabled = et_phone.length() >= 11 && et_sms_code.length() >= 6
            }
        })
    }

}
