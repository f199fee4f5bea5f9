/*
 * Lets the user enter a shop code to change their inviter. Typing enables the invitation button
 * once the trimmed code reaches four characters, and a submit click looks the code up through
 * newApi. When the lookup returns data, the ShopCodeInfoBean and the entered code are handed to
 * InvitationShopActivity and this screen finishes; a response without data leaves the screen open.
 * Callers open it for a result through the companion start method.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.show
import android.app.Activity
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.model.ShopCodeInfoBean
import kotlinx.android.synthetic.main.activity_change_invitation_shop.*
import kotlin.jvm.JvmStatic

class ChangeInvitationShopActivity : a.tlib.base.BaseActivity(){

    override fun getLayoutId() = R.layout.activity_change_invitation_shop

    override fun initView() {
        setTitle("更换邀请人")
        val llNoBindParentView = findViewById<LinearLayout>(R.id.ll_no_bind_parent_view)
        llNoBindParentView.show()
        tv_user_name.text = "亲爱的：" + UserBiz.username
        // The cursor stays hidden until the field is tapped, through the click listener set in
        // btnEnabled, and it is hidden again on submit.
        phoneLogin_phoneEt.isCursorVisible = false
        btnEnabled()
    }
    override fun onClick(v: View?) {
        if (v!!.id == R.id.submitBtn) {
            phoneLogin_phoneEt.isCursorVisible = false
            getShopInfo(phoneLogin_phoneEt.text.toString())
        }
    }


    private fun getShopInfo(shopCode: String) {
        newApi.getShopInfoByShopCode(shopCode)
                .bindMain(this)
                .normalSub {
                    // Null data ends the callback here, so nothing is started and this activity
                    // stays open.
                    val info: ShopCodeInfoBean = it.data ?: return@normalSub
                    // The field is read again at response time rather than reusing shopCode, so an
                    // edit made while the request was running is what gets passed on.
                    InvitationShopActivity.start(this, info, phoneLogin_phoneEt.text.toString())
                    finish()
                }
    }


    private fun btnEnabled() {
        phoneLogin_phoneEt.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                // The button is enabled once the trimmed code has at least 4 characters
                val code = phoneLogin_phoneEt.text.toString().trim { it <= ' ' }
                if (code.length >= 4) {
                    btn_invitation.isEnabled = true
                } else {
                    btn_invitation.isEnabled = false
                }
            }
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}
        })

        phoneLogin_phoneEt.setOnClickListener {
            phoneLogin_phoneEt.isCursorVisible = true
        }
    }

    companion object {
        @JvmStatic
        fun start(act: Activity, requestCode: Int) {
            // No extras are passed; the requestCode lets the caller match the result this screen
            // returns.
            IntentUtil.internalStartActivityForResult(act, ChangeInvitationShopActivity::class.java, requestCode, arrayOf(), true)
        }
    }
}
