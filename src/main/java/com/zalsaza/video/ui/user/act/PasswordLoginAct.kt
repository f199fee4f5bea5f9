/*
 * Shows a phone-and-password login screen. Two text watchers enable the login button only while
 * the phone has at least 11 characters and the password at least 6. The click handler re-checks
 * the phone and the agreement checkbox before calling the password login API. Other links open
 * registration, password reset or agreement pages.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.showErrorToast
import a.tlib.utils.showNormalToast
import a.tlib.utils.setSingClick
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import android.text.Editable
import android.view.Gravity
import android.widget.Toast
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import kotlinx.android.synthetic.main.act_password_login.*

class PasswordLoginAct : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, PasswordLoginAct::class.java))
        }
    }

    override fun getLayoutId() = R.layout.act_password_login

    override fun initView() {
        setTitle("", 1)

        inputMonitor()

        tv_login.setSingClick {
            //先判断手机号等是否合格
            if (et_phone.length() != 11) return@setSingClick
            // Even with valid input, no request is sent until the service agreement box is ticked.
            if (!cb_check.isChecked) {
                showNormalToast("请阅读并勾选服务协议", Toast.LENGTH_SHORT, Gravity.CENTER)
                return@setSingClick
            }
            // The request is bound to this activity; a SUCCESS code passes the returned data to
            // UserBiz.login, and any other code shows the server's message.
            newApi.passwordLogin(et_phone.text.toString(), et_password.text.toString())
                .bindMain(this).normalSub({
                    if (it.code == ResWrapper.SUCCESS) {
                        UserBiz.login(it.data!!, act)
                    } else {
                        showErrorToast(it.message, Toast.LENGTH_SHORT, Gravity.CENTER)
                    }
                })
        }
        tv_phone_register.setSingClick {
            RegisterAct.start(act)
        }
        tv_forget_password.setSingClick {
            ForgetPasswordAct.start(act)
        }

        tv_user_agreement.setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_AGREEMENT)
        }

        tv_user_privacy.setSingClick {
            CommonWebActivity.startAct(act, H5Url.USER_PRIVACY)
        }
    }


    // Both fields get the same rule so editing either one re-evaluates it; for example, an
    // 11-digit phone with a 5-character password leaves the button disabled.
    fun inputMonitor() {
        et_phone.addTextChangedListener(object : TTextWatcher() {

            override fun afterTextChanged(s: Editable) {
                tv_login.isEnabled = et_phone.length() >= 11 && et_password.length() >= 6
            }

        })

        et_password.addTextChangedListener(object : TTextWatcher() {

            override fun afterTextChanged(editable: Editable) {
                tv_login.isEnabled = et_phone.length() >= 11 && et_password.length() >= 6
            }

        })
    }
}
