/*
 * Dialog that shows a gold-coin amount to pay and collects a six-character payment password.
 * newInstance stores the amount in the arguments, and initView reads it back into the amount
 * label. When the code view reports complete input of exactly six characters, that text goes to
 * the password callback, which the caller must assign beforehand. The dialog neither checks the
 * password nor dismisses itself; the forgot-password link opens the change-password screen.
 */
package com.zalsaza.video.ui.user.dialog

import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.tuo.customview.VerificationCodeView
import com.zalsaza.video.R
import com.zalsaza.video.ui.token.act.TokenChangePasswordAct

class GiftPayDia : BaseLDialog<GiftPayDia>() {
    private var inputCount = 0
    /**
     * Public so the caller can assign it directly. While it is null, completed input is only
     * logged.
     */
    var password: ((String) -> Unit)? = null

    override fun getLayoutId() = R.layout.dia_gift_pay


    companion object {
        private const val GOLD_NUM = "gold_num"
        private const val VIDEO_ID = "video_id"
        private const val GIFT_ID = "gift_id"

        @JvmStatic
        fun newInstance(gold_num: String): GiftPayDia {
            val fragment = GiftPayDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(GOLD_NUM to gold_num))
            fragment.arguments = bundle
            return fragment
        }
    }


    override fun initView(view: View) {
        (requireView().findViewById(R.id.tv_gold_num) as TextView).text =
            "支付金币:${getStringArgument(GOLD_NUM)}"

        setClick();

        (requireView().findViewById(R.id.vcv_pay_password) as VerificationCodeView).setInputCompleteListener(object :
            VerificationCodeView.InputCompleteListener {
            override fun inputComplete() {
                YLog.d((requireView().findViewById(R.id.vcv_pay_password) as VerificationCodeView).inputContent);
                // Null content, or input whose length is not six, fails this check and is ignored.
                if ((requireView().findViewById(R.id.vcv_pay_password) as VerificationCodeView).inputContent?.length == 6 && password != null) {
                    password?.invoke((requireView().findViewById(R.id.vcv_pay_password) as VerificationCodeView).inputContent)
                }
            }

            override fun deleteContent() {}
        })
    }

    private fun setClick() {
        setSingClick(requireView().findViewById(R.id.iv_close) as View) {
            dismiss()
        }
        setSingClick(requireView().findViewById(R.id.tv_forget_password) as View) {
            TokenChangePasswordAct.start(act)
        }
    }

}
