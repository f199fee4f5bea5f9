/*
 * Bottom-styled dialog whose layout can be replaced, and which dismisses itself when the close
 * icon is tapped.
 */
package com.zalsaza.video.ui.token.dia

import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.view.View
import com.zalsaza.video.R
import kotlinx.android.synthetic.main.dia_task_detail.*

class TaskDetailDia : BaseLDialog<TaskDetailDia>() {
    companion object {
        @JvmStatic
        fun newInstance(): TaskDetailDia {
            return TaskDetailDia()
        }
    }

    init {
        // Called in init so the bottom style is set before the dialog is ever shown.
        setBottomStyle()
    }

    private var layoutId: Int = R.layout.dia_task_detail
    override fun getLayoutId() = layoutId
    // Only has an effect if called before the base dialog reads getLayoutId to build its view.
    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun initView(view: View) {
        iv_close.setSingClick { dismiss() }
    }
}
