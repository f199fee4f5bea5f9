package a.tlib.utils.retrofit

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Wraps a page's content and shows, in its place, a loading, empty or error state. The children
 * given in the layout are the content.
 */
class LoadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    /** A layout shown by showEmpty(); 0 shows the default text (see setEmptyTextImg). */
    var mEmptyViewResId: Int = 0

    /** Runs when the user taps the error view. */
    var onRetry: (() -> Unit)? = null

    /**
     * Shown by showEmpty() while mEmptyViewResId is 0, until setEmptyTextImg replaces it.
     */
    private var emptyText = "暂无数据"
    private var emptyImg = 0
    private var errorViewEnabled = true
    /**
     * At most one state view is shown at a time. It is the only child that setContentVisible does
     * not touch.
     */
    private var stateView: View? = null

    /** The default loading spinner, or the placeholder layout [layoutId] when it is not 0. */
    fun showLoading(layoutId: Int = 0) {
        // The default spinner is centred at its own size. An inflated layout keeps its own params,
        // or fills the view when it has none.
        showState(if (layoutId != 0) inflate(layoutId) else ProgressBar(context), centered = layoutId == 0)
    }

    fun showContent() {
        removeState()
        setContentVisible(true)
    }

    fun showEmpty() {
        if (mEmptyViewResId != 0) showEmpty(mEmptyViewResId) else showState(text(emptyText, emptyImg), true)
    }

    fun showEmpty(layoutId: Int) = showState(inflate(layoutId), false)

    /** Shows [view] (e.g. a "log in to see this" view) in the content's place; null shows the default. */
    fun showEmpty(view: View?, lp: ViewGroup.LayoutParams) {
        // With a null view, lp is ignored.
        if (view == null) return showEmpty()
        (view.parent as? ViewGroup)?.removeView(view)
        view.layoutParams = lp
        showState(view, false)
    }

    fun setEmptyTextImg(text: String, img: Int) {
        emptyText = text
        emptyImg = img
    }

    /** With false, a failed load leaves the content showing instead of the error view. */
    fun setEnableErrorView(enable: Boolean) {
        errorViewEnabled = enable
    }

    fun showError() {
        // The error view is not shown, so onRetry can never fire.
        if (!errorViewEnabled) return showContent()
        val v = text("加载失败，点击重试", 0)
        v.setOnClickListener { onRetry?.invoke() }
        showState(v, true)
    }

    /**
     * Inflated with this view as parent for its params, but not attached: showState adds it.
     */
    private fun inflate(layoutId: Int): View = LayoutInflater.from(context).inflate(layoutId, this, false)

    private fun text(text: String, img: Int) = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setCompoundDrawablesWithIntrinsicBounds(0, img, 0, 0)
    }

    private fun showState(v: View, centered: Boolean) {
        removeState()
        // Must run before addView. The new view is not stateView yet and would be set GONE along
        // with the content.
        setContentVisible(false)
        val lp = if (centered) LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER)
        else v.layoutParams ?: LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        addView(v, lp)
        stateView = v
    }

    private fun removeState() {
        stateView?.let { removeView(it) }
        stateView = null
    }

    private fun setContentVisible(visible: Boolean) {
        for (i in 0 until childCount) {
            val c = getChildAt(i)
            // Every other child counts as content, including children added from code later.
            if (c !== stateView) c.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
