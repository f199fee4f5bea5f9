package a.tlib.widget.dialog.baseDialog

import a.tlib.utils.AutoSizeUtil
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * Base of the app's dialogs. The look is set through fluent setters, usually in the subclass's
 * init; they take effect when the dialog starts. The layout is inflated from getLayoutId(), which
 * is read only when the view is created, then initView runs.
 */
@Suppress("UNCHECKED_CAST")
abstract class BaseLDialog<T : BaseLDialog<T>> : DialogFragment() {
    /** The window's gravity (Gravity.CENTER unless set). */
    var gravity: Int = Gravity.CENTER

    /** Width as a share of the screen's width; 0 leaves the width to the other setters. */
    var widthScale: Float = 0f

    /** Height as a share of the screen's height; 0 leaves the height to the other setters. */
    var heightScale: Float = 0f

    /**
     * Sizes in px. 0 means not set, and then WRAP_CONTENT is used.
     */
    private var widthPx = 0
    private var heightPx = 0
    private var dimAmount = 0.5f
    private var animStyle = 0
    /**
     * -1 is white with 8 dp corners, 0 is transparent, and any other value is a drawable resource.
     */
    private var backgroundRes = -1
    private var cancelableOutside = true
    private var keyboardEditTextId = 0
    private var dismissListener: (() -> Unit)? = null
    /**
     * Kept so that show() without arguments can reuse it.
     */
    private var fm: FragmentManager? = null

    /**
     * Set in onAttach. Reading it before then throws UninitializedPropertyAccessException.
     */
    protected lateinit var mContext: Context

    /** The activity the dialog is shown in. */
    val act: FragmentActivity
        get() = requireActivity()

    abstract fun getLayoutId(): Int

    protected abstract fun initView(view: View)

    /** Where a subclass styles the system bars (ImmersionBar); runs before initView. */
    protected open fun initImmersionBar() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initImmersionBar()
        initView(view)
    }

    override fun onStart() {
        super.onStart()
        // Without a dialog window, none of the settings below apply.
        val window = dialog?.window ?: return
        // A touch outside closes the dialog only if it is also cancelable, so
        // setCancelableAll(false) wins over setCancelableOutside(true).
        dialog?.setCanceledOnTouchOutside(isCancelable && cancelableOutside)
        window.setBackgroundDrawable(
            when (backgroundRes) {
                -1 -> GradientDrawable().apply {
                    setColor(Color.WHITE)
                    cornerRadius = AutoSizeUtil.dp2px(8f).toFloat()
                }
                0 -> ColorDrawable(Color.TRANSPARENT)
                else -> requireContext().getDrawable(backgroundRes)
            }
        )
        val dm = resources.displayMetrics
        // A scale wins over a px size, and a px size wins over WRAP_CONTENT. For example, a
        // widthScale of 0.8 on a 1080 px wide screen gives 864 px.
        val width = when {
            widthScale > 0 -> (dm.widthPixels * widthScale).toInt()
            widthPx > 0 -> widthPx
            else -> WindowManager.LayoutParams.WRAP_CONTENT
        }
        val height = when {
            heightScale > 0 -> (dm.heightPixels * heightScale).toInt()
            heightPx > 0 -> heightPx
            else -> WindowManager.LayoutParams.WRAP_CONTENT
        }
        window.setLayout(width, height)
        window.setGravity(gravity)
        window.setDimAmount(dimAmount)
        // 0 keeps the theme's animation.
        if (animStyle != 0) window.setWindowAnimations(animStyle)
        if (keyboardEditTextId != 0) {
            // The id must be in this dialog's layout. If it is not found, nothing happens.
            view?.findViewById<EditText>(keyboardEditTextId)?.let { et ->
                et.requestFocus()
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
                // Posted, because asked at once the keyboard may not open before the window has
                // focus.
                et.post {
                    (et.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .showSoftInput(et, InputMethodManager.SHOW_IMPLICIT)
                }
            }
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Also runs when the dialog is cancelled by back or by a touch outside.
        dismissListener?.invoke()
    }

    /** Full width at the bottom of the screen. */
    fun setBottomStyle(): T {
        gravity = Gravity.BOTTOM
        widthScale = 1f
        // widthScale 1 wins over any width set in dp or pt.
        return this as T
    }

    /** A lighter shade behind the dialog. */
    fun setBackgroundLight(): T {
        // The default is 0.5.
        dimAmount = 0.2f
        return this as T
    }

    /** The window's background drawable; 0 stands for none, so only the layout's own drawing shows. */
    fun setBackgroundDrawableRes(res: Int): T {
        backgroundRes = res
        return this as T
    }

    fun setWidthScale(scale: Float): T {
        widthScale = scale
        return this as T
    }

    fun setHeightScale(scale: Float): T {
        heightScale = scale
        return this as T
    }

    fun setWidthDp(dp: Float): T {
        widthPx = AutoSizeUtil.dp2px(dp)
        return this as T
    }

    fun setHeightDp(dp: Float): T {
        heightPx = AutoSizeUtil.dp2px(dp)
        return this as T
    }

    /** Width in pt (see AutoSizeUtil). */
    fun setWidthPt(pt: Float): T {
        widthPx = AutoSizeUtil.pt2px(pt)
        return this as T
    }

    fun setHeightPt(pt: Float): T {
        heightPx = AutoSizeUtil.pt2px(pt)
        return this as T
    }

    fun setGravity(gravity: Int): T {
        this.gravity = gravity
        return this as T
    }

    fun setAnimStyle(style: Int): T {
        animStyle = style
        return this as T
    }

    /** Whether back and a touch outside close the dialog (by default they do not once this is called). */
    fun setCancelableAll(cancelable: Boolean = false): T {
        // isCancelable false also stops back from closing the dialog.
        isCancelable = cancelable
        cancelableOutside = cancelable
        return this as T
    }

    /** Whether a touch outside closes the dialog. */
    fun setCancelableOutside(cancelable: Boolean = true): T {
        cancelableOutside = cancelable
        return this as T
    }

    /** Focuses the EditText [id] and opens the keyboard when the dialog shows. */
    fun setNeedKeyboardEditTextId(id: Int): T {
        keyboardEditTextId = id
        return this as T
    }

    fun setDismissListener(listener: () -> Unit): T {
        dismissListener = listener
        return this as T
    }

    /** Shows the dialog in [fm]; a null manager shows nothing. */
    fun show(fm: FragmentManager?): T {
        // Kept even when nothing is shown, so a later show() tries the same manager again.
        this.fm = fm
        // Skipped when already added, or when the manager is destroyed.
        if (fm != null && !fm.isDestroyed && !isAdded) {
            // The tag is the class's simple name, so dialogs of one class share it. This commit
            // also works after the state has been saved.
            fm.beginTransaction().add(this, javaClass.simpleName).commitAllowingStateLoss()
        }
        return this as T
    }

    fun show(act: FragmentActivity): T = show(act.supportFragmentManager)

    /** Shows the dialog in the manager it was given before (see MsgDialog.init). */
    fun show(): T = show(fm)

    /** Remembers the manager that show() uses. */
    protected fun setFragmentManager(fm: FragmentManager?) {
        this.fm = fm
    }
}
