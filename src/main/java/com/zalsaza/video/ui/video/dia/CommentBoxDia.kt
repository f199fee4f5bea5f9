/*
 * Bottom comment-input dialog that pre-fills its editor with the text given to newInstance. The
 * send button and the keyboard's send action share one path: non-empty text goes to sendLis, then
 * the editor is cleared and the dialog dismissed. Every edit also enables or disables the send
 * button and reports the current text through typingLis. Both callbacks are nullable and read at
 * event time, so they can be set any time before the user acts.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.utils.IntentUtil
import a.tlib.utils.abs.TTextWatcher
import a.tlib.utils.getString
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import com.zalsaza.video.R
import kotlinx.android.synthetic.main.dia_comment_box.*

class CommentBoxDia : BaseLDialog<CommentBoxDia>() {


    companion object {

        private const val MSG = "msg"

        @JvmStatic
        fun newInstance(msg: String): CommentBoxDia {
            return CommentBoxDia().apply {
                val bundle = Bundle()
                IntentUtil.fillBundleArguments(bundle, arrayOf(MSG to msg))
                arguments = bundle
            }
        }
    }


    var sendLis: ((String) -> Unit)? = null
    var typingLis: ((String) -> Unit)? = null

    init {
        setBottomStyle()
        setNeedKeyboardEditTextId(R.id.et_msg)
    }


    override fun getLayoutId() = R.layout.dia_comment_box

    override fun initView(view: View) {
        // The `!!` relies on the dialog being built through newInstance; without that argument,
        // this line throws.
        val msg = requireArguments().getString(MSG)!!
        et_msg.setText(msg)
        // Puts the cursor after the pre-filled text.
        et_msg.setSelection(msg.length)

        tv_send_msg.setSingClick {
            if (et_msg.getString().isEmpty()) return@setSingClick
            sendLis ?. invoke(et_msg.getString())
            // Clearing the text fires afterTextChanged, so typingLis receives an empty string and
            // send is disabled before the dialog closes.
            et_msg.setText("")
            dismiss()
        }
        et_msg.addTextChangedListener(object : TTextWatcher() {
            override fun afterTextChanged(s: Editable) {
                tv_send_msg.isEnabled = s.isNotEmpty()
                typingLis ?. invoke(s.toString())
            }

        })
        et_msg.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {        //动作监听
                if (et_msg.getString().isEmpty()) return@setOnEditorActionListener false
                sendLis ?. invoke(et_msg.getString())
                et_msg.setText("")
                dismiss()
            }
            // Returns false even after sending, so the editor action is not marked as consumed.
            false
        }
        dialog ?. setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(arg0: DialogInterface, keyCode: Int, arg2: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss()
                }
                // Back dismisses the dialog, but returning false leaves the key event unconsumed.
                return false
            }
        })
    }
}
