/*
 * Holds the title, message, button texts and listeners in fields filled by chained setters, then
 * copies them into the layout once, in initView. A button whose text was never set is hidden, an
 * empty title is hidden, and the divider shows only when both buttons have text. Setters called
 * after initView has run do not change the view.
 */
package a.tlib.widget.dialog.commonDialog

import a.tlib.R
import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.gone
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentManager

/** A message with a title and one or two buttons; each button closes the dialog, then runs its listener. */
class MsgDialog : BaseLDialog<MsgDialog>() {
    private var title = ""
    private var msg: CharSequence = ""
    private var left: String? = null
    private var right: String? = null
    private var leftListener: (() -> Unit)? = null
    private var rightListener: (() -> Unit)? = null

    init {
        // The width is set in the constructor, before any setter or initView runs.
        setWidthPt(860f)
    }

    override fun getLayoutId(): Int = R.layout.tlib_dia_msg

    override fun initView(view: View) {
        view.findViewById<TextView>(R.id.tv_title).apply {
            text = title
            gone(title.isEmpty())
        }
        view.findViewById<TextView>(R.id.tv_msg).apply {
            text = msg
            movementMethod = LinkMovementMethod.getInstance()
        }
        button(view.findViewById(R.id.tv_left), left, leftListener)
        button(view.findViewById(R.id.tv_right), right, rightListener)
        // With only setLeft called, right is null, so the divider hides and the left button stands
        // alone.
        view.findViewById<View>(R.id.v_divider).gone(left == null || right == null)
    }

    private fun button(tv: TextView, text: String?, listener: (() -> Unit)?) {
        tv.gone(text == null)
        tv.text = text
        tv.setOnClickListener {
            // Dismiss is called before the listener. A null listener leaves the click as a plain
            // dismiss.
            dismiss()
            listener?.invoke()
        }
    }

    fun setTitle(title: String): MsgDialog {
        this.title = title
        return this
    }

    /** Clickable spans in [msg] can be tapped. */
    fun setMsg(msg: CharSequence): MsgDialog {
        this.msg = msg
        return this
    }

    /**
     * Calling this again replaces both the text and the listener, and leaving the listener out
     * clears one set earlier.
     */
    fun setLeft(text: String, leftListener: (() -> Unit)? = null): MsgDialog {
        left = text
        this.leftListener = leftListener
        return this
    }

    fun setRight(text: String, rightListener: (() -> Unit)? = null): MsgDialog {
        right = text
        this.rightListener = rightListener
        return this
    }

    companion object {
        /** A new dialog that show() will show in [fm]. */
        fun init(fm: FragmentManager?): MsgDialog = MsgDialog().apply { setFragmentManager(fm) }
    }
}
