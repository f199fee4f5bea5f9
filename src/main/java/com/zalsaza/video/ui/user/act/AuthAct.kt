/*
 * Shows the successful authentication screen, with three payment-method rows that act as a
 * single-choice group. Tapping a row checks its own checkbox and clears the other two.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick

import android.app.Activity

import com.zalsaza.video.R

import kotlinx.android.synthetic.main.act_auth.*

class AuthAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_auth

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, AuthAct::class.java))
        }
    }

    override fun initView() {
        setTitle("认证成功", 1)
        setClick()

    }

    private fun setClick() {

        // Each handler sets all three checkboxes explicitly, so exactly one stays checked after
        // any tap. A new option would need a line in every handler.
        ll_alipay.setSingClick {
            cb_alipay_isChecked.isChecked = true
            cb_wechat_isChecked.isChecked = false
            cb_ant_credit_pay_isChecked.isChecked = false
        }
        ll_wechat.setSingClick {
            cb_alipay_isChecked.isChecked = false
            cb_wechat_isChecked.isChecked = true
            cb_ant_credit_pay_isChecked.isChecked = false
        }
        ll_ant_credit_pay.setSingClick {
            cb_alipay_isChecked.isChecked = false
            cb_wechat_isChecked.isChecked = false
            cb_ant_credit_pay_isChecked.isChecked = true
        }
    }
}
