/*
 * A bottom sheet where the user picks one of two payment options and then opens a membership.
 * Tapping either row checks its box, unchecks the other and sets pay_type to "1" or "2". The pay
 * button sends pay_type with fixed "app" and "0.01" values to openMember. The dialog closes with a
 * toast whether the request succeeds or fails.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.view.View

import com.ruffian.library.widget.RCheckBox
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi

class MemberPayDia : BaseLDialog<MemberPayDia>() {
    override fun getLayoutId(): Int = R.layout.dia_member_pay

    override fun initView(view: View) {
        setClick()
        // The first box is checked so the screen matches pay_type's starting value of "1".
        requireView().findViewById<RCheckBox>(R.id.cb_alipay_ischecked).isChecked = true
    }

    private fun setClick() {
        requireView().findViewById<View>(R.id.ll_alipay).setSingClick {
            requireView().findViewById<RCheckBox>(R.id.cb_alipay_ischecked).isChecked = true
            requireView().findViewById<RCheckBox>(R.id.cb_wechat_ischecked).isChecked = false
            pay_type = "1"
        }

        requireView().findViewById<View>(R.id.ll_wechat).setSingClick {
            requireView().findViewById<RCheckBox>(R.id.cb_alipay_ischecked).isChecked = false
            requireView().findViewById<RCheckBox>(R.id.cb_wechat_ischecked).isChecked = true
            pay_type = "2"
        }

        requireView().findViewById<View>(R.id.tv_pay).setSingClick {
            // The success branch does not look at the response, so any completed response counts
            // as success.
            newApi.openMember(pay_type, "app", "0.01").bindMain(this).normalSub({
                dismiss()
                ToastUtil.success("开通成功")
            }, {
                dismiss()
                ToastUtil.error("开通失败")
            })
        }
    }

    /**
     * This value starts as "1", matching the box checked in initView, and only the two row clicks
     * change it.
     */
    private var pay_type: String = "1"

    companion object {
        fun newInstance(): MemberPayDia {
            return MemberPayDia()
        }
    }

    init {
        // Runs at construction, before any view exists, so the style is set before the dialog is
        // shown.
        setBottomStyle()
    }
}
