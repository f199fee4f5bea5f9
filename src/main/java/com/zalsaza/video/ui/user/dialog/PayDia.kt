/*
 * Bottom dialog that lets the user pick one payment method (balance, WeChat Pay or Alipay) and
 * reports the chosen key. showFra stores the balance and the amount as strings in the arguments,
 * and initView reads them back, picks a default method, then binds the row and confirm listeners.
 * selectPay is the only shared state: the default branch, each row tap and the confirm button all
 * read or write it, and row taps keep the three checkboxes in step with it.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.ToastUtil
import a.tlib.utils.fillBundleArguments
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.utils.todouble
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ruffian.library.widget.RCheckBox
import com.ruffian.library.widget.RLinearLayout
import com.zalsaza.video.R
import com.zalsaza.video.biz.PayBiz

class PayDia : BaseLDialog<PayDia>() {

    /**
     * Receives the key in selectPay when confirm passes the install check; while it is null,
     * confirm does nothing.
     */
    var okLick: ((pay: String) -> Unit)? = null
    /**
     * Always one of PAY_YE, PAY_WX or PAY_ZFB; initView overwrites this default each time it runs.
     */
    var selectPay: String = PAY_ZFB

    companion object {

        @JvmStatic
        fun showFra(balance: String = "-1", money: String = "0"): PayDia {
            val fragment = PayDia()
            val pairs = arrayOf(
                    BALANCE to balance,
                    MONEY to money
            )
            val bundle = Bundle()
            bundle.fillBundleArguments(*pairs)
            fragment.arguments = bundle
            return fragment
        }

        private val BALANCE = "balance"
        private val MONEY = "money"
        val PAY_YE = "yue"
        val PAY_WX = "wxpay"
        val PAY_ZFB = "alipay"
    }

    init {
        setBottomStyle()
    }

    override fun getLayoutId(): Int {
        return R.layout.dia_red_bag_pay
    }

    override fun initView(view: View) {
        val balance = arguments!!.getString(BALANCE)
        val money = arguments!!.getString(MONEY)
        this.view?.findViewById<TextView>(R.id.tv_pay_youbo_balance)?.text = balance
        // The comparison is strict: a balance of "30" against a money of "25" selects balance, but
        // "25" against "25" lands in else, which disables the balance row and selects Alipay.
        when {
            balance.todouble() < 0 -> {
                selectPay = PAY_ZFB
                this.view?.findViewById<RCheckBox>(R.id.cb_zfb)?.isChecked = true
                this.view?.findViewById<View>(R.id.ll_pay_youbo)!!.gone()
            }
            balance.todouble() > money.todouble() -> {
                this.view?.findViewById<RLinearLayout>(R.id.ll_pay_youbo)?.isEnabled = true
                this.view?.findViewById<ImageView>(R.id.iv_pay_youbo)?.alpha = 1f
                this.view?.findViewById<TextView>(R.id.tv_pay_youbo)?.alpha = 1f
                this.view?.findViewById<RCheckBox>(R.id.cb_youbo)?.isChecked = true
                selectPay = PAY_YE
            }
            else -> {
                this.view?.findViewById<RLinearLayout>(R.id.ll_pay_youbo)?.isEnabled = false
                selectPay = PAY_ZFB
                this.view?.findViewById<RCheckBox>(R.id.cb_zfb)?.isChecked = true
            }
        }



        // Each row clears all three checkboxes before checking its own, so after any tap exactly
        // one is checked and it matches selectPay.
        this.view?.findViewById<RLinearLayout>(R.id.ll_pay_youbo)?.setOnClickListener {
            unselectPay()
            selectPay = PAY_YE
            this.view?.findViewById<RCheckBox>(R.id.cb_youbo)?.isChecked = true
        }
        this.view?.findViewById<RLinearLayout>(R.id.ll_pay_wx)?.setOnClickListener {
            unselectPay()
            selectPay = PAY_WX
            this.view?.findViewById<RCheckBox>(R.id.cb_wx)?.isChecked = true
        }
        this.view?.findViewById<RLinearLayout>(R.id.ll_pay_zfb)?.setOnClickListener {
            unselectPay()
            selectPay = PAY_ZFB
            this.view?.findViewById<RCheckBox>(R.id.cb_zfb)?.isChecked = true
        }
        // Only the two wallet options are checked for an installed app; the balance option goes
        // straight to okLick.
        this.view?.findViewById<View>(R.id.tv_ok)!!.setSingClick {
            if (selectPay == PAY_WX && !PayBiz.hasInstallWX()) {
                ToastUtil.error("未安装微信")
                return@setSingClick
            }
            if (selectPay == PAY_ZFB && !PayBiz.hasInstallZFB()) {
                ToastUtil.error("未安装支付宝")
                return@setSingClick
            }
            okLick?.invoke(selectPay)
        }
    }

    private fun unselectPay() {
        this.view?.findViewById<RCheckBox>(R.id.cb_youbo)?.isChecked = false
        this.view?.findViewById<RCheckBox>(R.id.cb_wx)?.isChecked = false
        this.view?.findViewById<RCheckBox>(R.id.cb_zfb)?.isChecked = false
    }
}
