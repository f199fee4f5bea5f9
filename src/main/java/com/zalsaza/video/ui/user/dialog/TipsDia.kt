/*
 * Popup showing a tips bubble whose arrow sits at the given position. Tapping anywhere on its
 * content dismisses it.
 */
package com.zalsaza.video.ui.user.dialog

import android.app.Activity
import android.view.View
import com.daasuu.bl.BubbleLayout
import com.zalsaza.video.R
import razerdp.basepopup.BasePopupWindow

class TipsDia(var act: Activity, var position: Int) : BasePopupWindow(act) {

    override fun onCreateContentView(): View = createPopupById(R.layout.dia_tips)

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        setBackground(null)
        this.contentView.setOnClickListener { dismiss() }
    }

    override fun showPopupWindow(anchorView: View?) {
        super.showPopupWindow(anchorView)
        // The arrow position is applied on each show, after the base class has shown the popup.
        findViewById<BubbleLayout>(R.id.bl_tips).setArrowPosition(position)
    }
}
