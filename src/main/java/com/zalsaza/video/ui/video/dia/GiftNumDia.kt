/*
 * Small bottom-right popup offering six preset gift counts. Tapping one calls the click lambda
 * supplied by the caller, while tapping cl only dismisses the popup.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.Gravity
import android.view.View
import com.zalsaza.video.R
import kotlinx.android.synthetic.main.dia_gift_num.*

/**
 * des：直播礼物
 */
class GiftNumDia : BaseLDialog<GiftNumDia>() {
    init {
        setBackgroundDrawableRes(0)
        gravity = Gravity.BOTTOM or Gravity.RIGHT
        setBackgroundLight()
    }

    companion object {
        @JvmStatic
        fun newInstance(): GiftNumDia {
            return GiftNumDia()
        }
    }

    override fun getLayoutId() = R.layout.dia_gift_num

    // Must be assigned before initView runs, or reading this lateinit throws. It receives the
    // tapped count view.
    lateinit var click: (v: View) -> Unit

    override fun initView(view:View) {
        cl.setSingClick {
            dismiss()
        }
        tv_1.setSingClick(click)
        tv_10.setSingClick(click)
        tv_50.setSingClick(click)
        tv_66.setSingClick(click)
        tv_99.setSingClick(click)
        tv_1314.setSingClick(click)
    }

}
