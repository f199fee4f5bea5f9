/*
 * Lets a user finish an account binding by adding a phone number and SMS code to a map handed over
 * by start(), then submitting it with wxBind. Sending an SMS code first goes through an image
 * captcha dialog. When the code is sent, a 60-second countdown runs on the send button. Two text
 * watchers keep the login button enabled only while both fields hold text and the code has at
 * least six characters. After a successful bind, the saved user's is_parent value decides whether
 * the app returns to MainActivity or moves on to shop-owner binding.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.ActStackManager
import a.tlib.utils.AppUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.getcolor
import a.tlib.utils.showErrorToast
import a.tlib.utils.getString
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.app.Activity
import android.text.Editable
import android.view.View
import android.widget.Toast

import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.main.MainActivity
import com.zalsaza.video.ui.user.dialog.ImageCheckDia

import io.reactivex.Observable

import kotlinx.android.synthetic.main.activity_bingdingphoneno.*

import java.util.concurrent.TimeUnit

class BindingPhoneNoAct : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_bingdingphoneno

    /**
     * Request parameters received from the launching screen; mobile, code and client are added to
     * this map just before it is submitted.
     */
    lateinit var mapData: MutableMap<String, Any>

    override fun initView() {
        setTitle("", bgColor = R.color.transparent)
        // The extra must be the map put there by start(); a missing or differently typed extra
        // fails this cast and initView throws.
        mapData = intent.getSerializableExtra(MAP_DATA) as MutableMap<String, Any>
        inputMonitor()
    }

    override fun onClick(v: View?) {
        when(v!!.id) {
            R.id.layout_title -> {
                // Back from the title bar: if MainActivity is already in the activity stack,
                // closing this screen returns to it, otherwise MainActivity is started through
                // startClean.
                if (ActStackManager.findActivity(MainActivity::class.java) != null) {
                    finish()
                } else {
                    MainActivity.startClean(act)
                }
            }
            R.id.layout_agreement -> {
                CommonWebActivity.startAct(this,"用户协议" , H5Url.USER_AGREEMENT)
            }

            R.id.phoneLogin_loginBtn -> {
                // The map is written in place, so a second tap overwrites the same three keys with
                // the current input.
                mapData["mobile"] = getString(phoneLogin_phoneEt)
                mapData["code"] = getString(et_sms_code)
                mapData["client"] = AppUtil.deviceId

                newApi.wxBind(mapData)
                    .bindMain(this)
                    .normalSub {
                        if (it.code == ResWrapper.SUCCESS) {
                            it.data?.let { dt->
                                UserBiz.saveUserInfo(dt)
                                // An is_parent of 1 goes straight to the main screen; any other
                                // value passes tbb_code on to BindShopOwnerActivity and closes
                                // this screen.
                                if (dt.is_parent == 1) {
                                    MainActivity.startClean(this@BindingPhoneNoAct)
                                } else {
                                    BindShopOwnerActivity.start(this@BindingPhoneNoAct, dt.tbb_code)
                                    finish()
                                }
                            }
                        } else {
                            Toast.makeText(this, it.message, Toast.LENGTH_SHORT).show()
                            showErrorToast("验证码加载失败")
                        }
                    }
            }
            R.id.tv_send_sms -> {
                if (getString(phoneLogin_phoneEt).isEmpty()) {
                    showErrorToast("请输入手机号")
                    return
                }

                // Only the length is checked, so any 11-character input goes on to the captcha
                // request.
                if (getString(phoneLogin_phoneEt).length != 11) {
                    showErrorToast("请输入正确的手机号")
                    return
                }

                // 请求验证码图片
                newApi.captcha()
                    .bindMain(this)
                    .normalSub {
                        if (it.code == ResWrapper.SUCCESS) {
                            val data: Map<String, String>? = it.data
                            data?.let { captchaData ->
                                if (captchaData["client"] == null || captchaData["captcha"] == null) {
                                    showErrorToast("验证码加载失败")
                                } else {
                                    ImageCheckDia.newInstance(
                                        getString(phoneLogin_phoneEt),
                                        captchaData["client"]!!,
                                        captchaData["captcha"]!!
                                    ).show(supportFragmentManager).sendResult = {
                                        if (it) {
                                            // A true sendResult means the code was sent; the
                                            // button stays disabled for the countdown, so no
                                            // second request can start.
                                            tv_send_sms.isEnabled = false
                                            // intervalRange(0, 61, 0, 1 s) emits 0 at once and
                                            // then 1 to 60 a second apart, so the label runs from
                                            // 60 秒 down to 0 秒 over about 60 seconds.
                                            Observable
                                                .intervalRange(0, 61, 0, 1, TimeUnit.SECONDS)
                                                .bindMain(this)
                                                .subscribe ({
                                                    tv_send_sms.text = "${60 - it} 秒"
                                                },{

                                                }, {
                                                    // On completion the button is unlocked and
                                                    // relabelled for a resend.
                                                    tv_send_sms.isFocusable = true
                                                    tv_send_sms.isEnabled = true
                                                    tv_send_sms.text = "重新获取"
                                                })
                                        }
                                    }
                                }
                            }
                        } else {
                            showErrorToast(it.message)
                        }
                    }
            }

        }
    }


    /**
     * 输入监听
     */
    fun inputMonitor() {

        phoneLogin_phoneEt.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                // Spaces and control characters are trimmed here, but the code watcher below
                // checks the untrimmed text, so the two can disagree on a code padded with spaces.
                val account = phoneLogin_phoneEt.text.toString().trim { it <= ' ' }
                val smsCode = et_sms_code.text.toString().trim { it <= ' ' }


                if (strUtils.isEmpty(account) || strUtils.isEmpty(smsCode)) {
                    phoneLogin_loginBtn.isEnabled = false
                } else {
                    // Example: a 5-character code keeps the button disabled; 6 or more characters
                    // enable it.
                    phoneLogin_loginBtn.isEnabled = smsCode.length >= 6
                }

                // The text colour follows the enabled state, so the button looks inactive until
                // the input is complete.
                if (phoneLogin_loginBtn.isEnabled) {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.color_f9))
                } else {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.mainColor_blak))
                }
            }
        })

        // Same rule as the phone watcher, repeated so the button updates whichever field changes.
        et_sms_code.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                if (phoneLogin_phoneEt == null || phoneLogin_phoneEt == null) {
                    return
                }
                val account = phoneLogin_phoneEt.text.toString()
                val smsCode = et_sms_code.text.toString()

                if (strUtils.isEmpty(account) || strUtils.isEmpty(smsCode)) {
                    phoneLogin_loginBtn.isEnabled = false

                } else {
                    phoneLogin_loginBtn.isEnabled = smsCode.length >= 6
                }

                if (phoneLogin_loginBtn.isEnabled) {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.color_f9))
                } else {
                    phoneLogin_loginBtn.setTextColor(getcolor(R.color.mainColor_blak))
                }
            }
        })
    }

    companion object {
        /**
         * Intent extra key shared by start() and initView.
         */
        val MAP_DATA = "map_data"
        @JvmStatic
        fun start(act: Activity, map : MutableMap<String, Any>){
            // initView reads this extra back with getSerializableExtra, so the map has to travel
            // as a Serializable.
            act.startActivity(IntentUtil.createIntent(act, BindingPhoneNoAct::class.java, MAP_DATA to map))
        }
    }
}
