/*
 * Registration screen. Text watchers on the phone, code and password fields switch the register
 * button and the error labels as the user types. The SMS button first needs an 11-character phone
 * number and two passwords that fit the pattern. It then fetches a captcha, shows an image check
 * dialog, and starts a 60 second countdown if that dialog reports success. Tapping register sends
 * every field with the device id, saves the returned user, posts two bus events and opens the main
 * screen.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.getString
import a.tlib.utils.gone
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.text.Editable
import android.view.Gravity
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RTextView
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.main.MainActivity
import com.zalsaza.video.ui.user.dialog.ImageCheckDia
import io.reactivex.Observable
import kotlinx.android.synthetic.main.act_register.*
import java.util.concurrent.TimeUnit

class RegisterAct : BaseActivity() {

    // 8 to 16 letters and digits, containing both
    private val regex = "^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{8,16}$"

    companion object {
        /**
         * Builds the intent through IntentUtil and starts this screen from the given activity.
         */
        @JvmStatic fun start(act: Activity) =
            act.startActivity(IntentUtil.createIntent(act, RegisterAct::class.java))
    }

    override fun getLayoutId() = R.layout.act_register

    override fun initView() {
        setTitle("注册", 1)

        inputMonitor()

        findViewById<RTextView>(R.id.tv_register).setSingClick {
            // A wrong phone length ends the tap with no toast. Other field rules are enforced only
            // through the button's enabled state, which the watchers set.
            if (et_phone.length() != 11) {
                return@setSingClick
            }
            // The agreement checkbox is checked only here, at tap time, and never by the watchers.
            if (!cb_check.isChecked) {
                showNormalToast("请阅读并勾选服务协议", gravity = Gravity.CENTER)
                return@setSingClick
            }
            val smsCode = et_verification_code.getString()
            // Both the password and its confirmation are sent. The code field is read through
            // getString while the other fields use text.toString().
            newApi.register(et_phone.text.toString(),smsCode,AppUtil.deviceId,
                et_password.text.toString(),et_confirm_password.text.toString()).bindMain(this)
                .normalSub {
                    // If the call succeeds but data is null, the save is skipped and the toast,
                    // events and navigation still run.
                    if(it.code == ResWrapper.SUCCESS){
                        it.data?.let { it1 -> UserBiz.saveUserInfo(it1) }
                        showNormalToast("注册成功！",gravity = Gravity.CENTER)
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        LiveEventBus.get<Any>("day_active").post(null)
                        MainActivity.start(act)
                    }else{
                        showErrorToast(it.message,gravity = Gravity.CENTER)
                    }
                }
        }
        findViewById<RTextView>(R.id.tv_send_sms).setSingClick {
            // Both passwords must fit the pattern here, but they do not have to be equal before a
            // code is requested.
            if(et_phone.text.length==11 && et_password.text.matches(Regex(regex)) && et_confirm_password.text.matches(Regex(regex))){
                newApi.captcha().bindMain(this).normalSub {
                    if(it.code == ResWrapper.SUCCESS){
                        it.data?.let {
                            // The dialog is built only when the captcha map has both keys, and the
                            // non-null assertions on the next line depend on this check.
                            if(it["client"]!=null&&it["captcha"]!=null){
                                ImageCheckDia.newInstance(et_phone.getString(),it["client"]!!,it["captcha"]!!).show(supportFragmentManager).
                                sendResult = {
                                    if(it){
                                        // 60 second resend countdown
                                        findViewById<RTextView>(R.id.tv_send_sms).isEnabled = false
                                        // intervalRange(0, 61, 0, 1s) emits 0 through 60, the
                                        // first at once and then one per second. The label
                                        // therefore counts from "60 秒" down to "0 秒" over 60
                                        // seconds before completion runs.
                                        Observable.intervalRange(0, 60 + 1, 0, 1, TimeUnit.SECONDS)
                                            .bindMain(this)
                                            .subscribe(
                                                { findViewById<RTextView>(R.id.tv_send_sms).text = "${60 - it} 秒" },
                                                { },
                                                {
                                                    // On completion the button becomes focusable and
                                                    // enabled again, and its label changes to the retry
                                                    // text.
                                                    findViewById<RTextView>(R.id.tv_send_sms).isFocusable = true
                                                    findViewById<RTextView>(R.id.tv_send_sms).isEnabled = true
                                                    findViewById<RTextView>(R.id.tv_send_sms).text = "重新获取" })
                                    }
                                }
                            }else{
                                showErrorToast("验证码加载失败",gravity = Gravity.CENTER)
                            }
                        }
                    }else{
                        showErrorToast(it.message,gravity = Gravity.CENTER)
                    }
                }
            }else{
                showNormalToast("请完善手机号和密码",gravity = Gravity.CENTER)
            }

        }

        tv_user_agreement.setSingClick {
            CommonWebActivity.startAct(act,H5Url.USER_AGREEMENT)
        }

        tv_user_privacy.setSingClick {
            CommonWebActivity.startAct(act,H5Url.USER_PRIVACY)
        }
    }

    private fun inputMonitor() {
        et_phone.addTextChangedListener(object: TTextWatcher(){
            override fun afterTextChanged(s: Editable) {

                // Every watcher uses the same enable rule: an 11-character phone, a 6-character
                // code and equal password texts. This watcher also ties the first error label to
                // the phone length through gone.
                tv_register.isEnabled = (et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString())

                tv_error_msg_1.gone(et_phone.length()==11)
            }
        })

        et_verification_code.addTextChangedListener(object: TTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                // Unlike the password watchers, this one does not test the pattern before applying
                // the enable rule.
                tv_register.isEnabled = (et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString())
            }
        })

        et_password.addTextChangedListener(object: TTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                // Register state is refreshed here while the password fits the pattern; otherwise
                // the error label shows and the button is disabled.
                if(et_password.text.matches(Regex(regex))){
                    // When the password fits the pattern, the shared rule decides the button
                    // state. For example, "abcd1234" fits, but the button stays off until the
                    // confirmation equals it.
                    tv_register.isEnabled = (et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString())
                    tv_error_msg_2.gone(true)
                } else {
                    // A password that fails the pattern, such as "12345678" (all digits) or one of
                    // 7 characters, forces the button off. The second error label follows the
                    // match result.
                    tv_register.isEnabled = false
                    tv_error_msg_2.gone(false)
                }
            }
        })

        et_confirm_password.addTextChangedListener(object: TTextWatcher(){
            override fun afterTextChanged(s: Editable) {
                // The confirmation must both fit the pattern and equal the password. Otherwise the
                // button is turned off and the third error label follows that result.
                if(et_confirm_password.text.matches(Regex(regex)) && et_password.text.toString() == et_confirm_password.text.toString()){
                    tv_register.isEnabled = (et_phone.length() == 11 && et_verification_code.length() == 6 && et_password.getString() == et_confirm_password.getString())
                    tv_error_msg_3.gone(true)
                }else {
                    tv_register.isEnabled = false
                    tv_error_msg_3.gone(false)
                }
            }
        })
    }
}
