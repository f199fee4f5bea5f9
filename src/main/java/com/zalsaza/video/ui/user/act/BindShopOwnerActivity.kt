/*
 * Binds the current user to a superior using an invitation code, then resets into the main screen.
 * The launcher passes a code in as an intent extra. The submit button sends that code, while the
 * bind button sends whatever is typed in bindShop_codeEt. A text watcher turns the bind button on
 * and off based on the trimmed length of the input, and also recolours it.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.getcolor
import a.tlib.utils.ToastUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.annotation.SuppressLint
import android.app.Activity
import android.text.Editable
import android.view.View

import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.ui.main.MainActivity
import kotlinx.android.synthetic.main.activity_bind_shop_owner.*

class BindShopOwnerActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the invitation code; start always puts it in.
         */
        val CODE = "tbb_code"

        @JvmStatic
        fun start(act: Activity, code: String) {
            act.startActivity(IntentUtil.createIntent(act, BindShopOwnerActivity::class.java, CODE to code))
        }

    }

    var invitationCode = ""
    override fun getLayoutId() = R.layout.activity_bind_shop_owner

    override fun initView() {
        // The extra is required, because the !! throws if the screen is launched without CODE.
        invitationCode = intent.getStringExtra(CODE)!!
        btnEnabled()

    }

    @SuppressLint("CheckResult")
    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.bindShop_btn -> {
                // Only the typed code is checked here; the code from the intent at submit_btn is
                // sent without a check.
                if (strUtils.isEmpty(bindShop_codeEt.text.toString())) {
                    ToastUtil.normal("邀请码不能为空")
                    return
                }
                bindShopInvitationCode(bindShop_codeEt.text.toString())
            }
            R.id.submit_btn -> {
                // Sends the code passed to start and ignores the text field.
                bindShopInvitationCode(invitationCode)
            }

        }
    }

    @SuppressLint("CheckResult")
    private fun bindShopInvitationCode(shop_code: String) {
        // Only a success callback is given, so the user state changes only when the bind succeeds.
        newApi
            .bindSuperior(shop_code, "1")
            .bindMain(this)
            .normalSub({
                // The new-user flag is set before startClean opens the main screen.
                UserBiz.isNewUser = true
                MainActivity.startClean(this)
            })
    }

    /**
     * 输入邀请码，按钮是否可用
     */
    fun btnEnabled() {
        val tWatcher = object : TTextWatcher() {
            override fun afterTextChanged(editable: Editable) {
                // Trims spaces and control characters, so for example "  ab12 " counts as length 4
                // and turns the button on.
                val len: Int = bindShop_codeEt.text.toString().trim { it <= ' ' }.length

                if (len >= 4) {
                    bindShop_btn.isEnabled = true
                } else {
                    bindShop_btn.isEnabled = false
                }

                // The colour follows the enabled state: color_f9 when enabled, mainColor_blak when
                // disabled.
                if (bindShop_btn.isEnabled)
                    bindShop_btn.setTextColor(getcolor(R.color.color_f9))
                else
                    bindShop_btn.setTextColor(getcolor(R.color.mainColor_blak))
            }
        }

        bindShop_codeEt.addTextChangedListener(tWatcher)
    }
}
