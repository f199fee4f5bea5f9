/*
 * Shows an update prompt from a CheckVersionBean. newInstance stores the bean in the arguments
 * Bundle, and initView reads it back to fill in the title, with the version appended, and the
 * description. The host sets update to handle the update button.
 */
package com.zalsaza.video.ui.main

import a.tlib.utils.IntentUtil
import a.tlib.utils.gone
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.zalsaza.video.R
import com.zalsaza.video.model.CheckVersionBean

class UpdateDia : BaseLDialog<UpdateDia>() {



    companion object {

        private const val BEAN = "bean"

        @JvmStatic
        fun newInstance(bean: CheckVersionBean): UpdateDia =
                UpdateDia().apply {
                    arguments = Bundle().also {
                        IntentUtil.fillBundleArguments(it, arrayOf(BEAN to bean))
                    }
                }
    }

    private val layoutId = R.layout.dia_update

    /**
     * The caller assigns this before the dialog is shown. The update button only invokes it and
     * does not dismiss the dialog, so closing the dialog is left to the callback.
     */
    var update:(()->Unit)? = null

    init {
        setCancelableAll()
        setBackgroundDrawableRes(0)
    }

    override fun getLayoutId(): Int {
        return layoutId
    }

    override fun initView(view: View) {
        // This expects the arguments Bundle set by newInstance. A dialog created any other way
        // throws here.
        val bean:CheckVersionBean = arguments!!.getSerializable(BEAN) as CheckVersionBean

        view.findViewById<TextView>(R.id.tv_title).text = "发现新版本${bean.version}"
        view.findViewById<TextView>(R.id.tv_description).text = bean.content
        // A forced_upgrade value of 1 hides the cancel button, which leaves update as the only
        // button.
        if(bean.forced_upgrade == 1) {
            view.findViewById<View>(R.id.btn_cancel).gone()
        }

        view.findViewById<View>(R.id.btn_cancel).setSingClick { dismiss() }
        view.findViewById<View>(R.id.btn_update).setSingClick {
            update?.invoke()
        }
    }

}
