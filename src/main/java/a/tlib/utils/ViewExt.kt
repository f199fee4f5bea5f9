package a.tlib.utils

import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager

/** gone(true) takes the view out of the layout (GONE); gone(false) shows it. */
fun View.gone(gone: Boolean = true) {
    visibility = if (gone) View.GONE else View.VISIBLE
}

/** show(false) hides the view but keeps its space (INVISIBLE). */
fun View.show(show: Boolean = true) {
    visibility = if (show) View.VISIBLE else View.INVISIBLE
}

/** hide(true) hides the view but keeps its space (INVISIBLE). */
fun View.hide(hide: Boolean = true) {
    visibility = if (hide) View.INVISIBLE else View.VISIBLE
}

/** VISIBLE when [show], GONE otherwise. */
fun View.showGone(show: Boolean) {
    visibility = if (show) View.VISIBLE else View.GONE
}

/** A click listener that drops clicks coming less than 500 ms after the last one it took. */
fun View.setSingClick(onClick: (View) -> Unit) = setSingClick(500, onClick)

/** A click listener that drops clicks coming less than [interval] ms after the last one it took. */
fun View.setSingClick(interval: Int, onClick: (View) -> Unit) {
    // Each listener keeps its own time. 0 means no click taken yet, so the first click always
    // passes.
    var last = 0L
    setOnClickListener { v ->
        val now = SystemClock.elapsedRealtime()
        // elapsedRealtime ignores clock changes. With 500 ms, clicks at 1000, 1300 and 1600 ms:
        // the 1300 click is dropped, and the 1600 click passes because 1600 - 1000 = 600.
        if (last == 0L || now - last >= interval) {
            last = now
            onClick(v)
        }
    }
}

/** The same debounced click on every view. */
fun setSingClick(vararg views: View, onClick: (View) -> Unit) {
    // Each view gets its own timer, so quick taps on two different views both pass.
    views.forEach { it.setSingClick(onClick) }
}

fun ViewPager.setPageSelectLis(onSelected: (Int) -> Unit) {
    // Adds a listener and keeps any earlier one, so each call adds one more callback.
    addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            onSelected(position)
        }
    })
}

/** Sets the layout size in px; -1 and -2 are MATCH_PARENT and WRAP_CONTENT. */
fun View.setWidthHeight(width: Int, height: Int) {
    // A view with no params gets plain LayoutParams. Assigning layoutParams also requests a new
    // layout.
    val lp = layoutParams ?: ViewGroup.LayoutParams(width, height)
    lp.width = width
    lp.height = height
    layoutParams = lp
}

/** Padding in pt (see AutoSizeUtil). */
fun View.setPaddingPT(left: Int, top: Int, right: Int, bottom: Int) {
    setPadding(pt(left), pt(top), pt(right), pt(bottom))
}

/** Margins in pt (see AutoSizeUtil); the view must sit in a layout with margins. */
fun View.setMarginPT(left: Int = 0, top: Int = 0, right: Int = 0, bottom: Int = 0) {
    // Params without margins are left as they are, and the call does nothing.
    val lp = layoutParams as? ViewGroup.MarginLayoutParams ?: return
    lp.setMargins(pt(left), pt(top), pt(right), pt(bottom))
    layoutParams = lp
}

private fun pt(v: Int) = AutoSizeUtil.pt2px(v.toFloat())

/** The text, trimmed. */
fun TextView.getString(): String = text.toString().trim()

fun getString(et: EditText): String = et.getString()

val TextView.string: String
    /**
     * Renamed on the JVM, because this getter has the same signature as the extension getString().
     */
    @JvmName("stringOf") get() = getString()

/** True when the text, trimmed, is empty. */
fun TextView.isEmpty(): Boolean = getString().isEmpty()
