/*
 * Bottom-styled exchange dialog holding a code-entry view and a link to change the password.
 * Tapping the close icon dismisses it.
 */
package com.zalsaza.video.ui.token.dia

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import com.tuo.customview.VerificationCodeView
import com.zalsaza.video.R
import kotlinx.android.synthetic.main.dia_task_exchange.*

/**
 * 兑换
 */
class TaskExchangeDia : BaseLDialog<TaskExchangeDia>() {
    companion object {
        @JvmStatic
        fun newInstance(): TaskExchangeDia {
            return TaskExchangeDia()
        }
    }

    init {
        // Set at construction, so every instance appears as a bottom dialog.
        setBottomStyle()
    }

    private var layoutId: Int = R.layout.dia_task_exchange
    override fun getLayoutId() = layoutId
    // Replaces the layout; it must be called before the base dialog inflates its view, and the new
    // layout needs the view ids used in initView.
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun initView(view: View) {
        v_input.setInputCompleteListener(object : VerificationCodeView.InputCompleteListener {
            override fun deleteContent() {
            }

            override fun inputComplete() {
            }
        })
        iv_close.setSingClick { dismiss() }
        tv_change_pwd.setSingClick {

        }
    }
}
