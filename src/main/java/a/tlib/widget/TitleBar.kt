package a.tlib.widget

import a.tlib.R
import a.tlib.utils.getcolor
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ruffian.library.widget.RFrameLayout

/**
 * The screens' title bar: a back button, the title, an optional text action on the right
 * ([tv_right]) and, for web pages, a close button. Its background can be styled through `helper`.
 */
class TitleBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : RFrameLayout(context, attrs) {
    val iv_back: ImageView
    val tv_title: TextView
    val tv_right: TextView
    val tv_close: TextView
    /**
     * Once set, setCloseClick keeps the close button hidden, whichever of the two is called first.
     */
    private var closeHidden = false

    init {
        // Attached to this bar. Each id looked up below must exist in tlib_title_bar, or init
        // fails.
        LayoutInflater.from(context).inflate(R.layout.tlib_title_bar, this, true)
        iv_back = findViewById(R.id.iv_back)
        tv_title = findViewById(R.id.tv_title)
        tv_right = findViewById(R.id.tv_right)
        tv_close = findViewById(R.id.tv_close)
    }

    /** [center] puts the title in the middle of the bar, otherwise it follows the back button. */
    fun setTitle(title: String, center: Boolean) {
        tv_title.text = title
        // This cast holds only while tv_title sits directly in a FrameLayout.
        val lp = tv_title.layoutParams as FrameLayout.LayoutParams
        // Centred in the whole bar, not in the space beside the back button.
        lp.gravity = Gravity.CENTER_VERTICAL or if (center) Gravity.CENTER_HORIZONTAL else Gravity.START
        tv_title.layoutParams = lp
    }

    fun setTitleColor(color: Int) {
        tv_title.setTextColor(color)
    }

    fun setBackClick(onClick: () -> Unit) {
        // Replaces the listener from any earlier call.
        iv_back.setOnClickListener { onClick() }
    }

    /** Shows [text] on the right; a tap runs [onClick]. */
    fun setRight(text: String, onClick: () -> Unit) {
        tv_right.text = text
        tv_right.visibility = View.VISIBLE
        tv_right.setOnClickListener { onClick() }
    }

    /** Shows the close button, unless hideClose was called; a tap runs [onClick]. */
    fun setCloseClick(onClick: () -> Unit) {
        tv_close.setOnClickListener { onClick() }
        tv_close.visibility = if (closeHidden) View.GONE else View.VISIBLE
    }

    fun hideClose() {
        closeHidden = true
        tv_close.visibility = View.GONE
    }

    /** The bar's background colour, from the colour resource [colorRes]. */
    fun setBarColor(colorRes: Int) {
        // Takes a colour resource id, not a colour value.
        setBackgroundColor(getcolor(colorRes))
    }

    /** A see-through bar with white back button and texts, for screens over a picture or camera. */
    fun setTransparentStyle() {
        setBackgroundColor(Color.TRANSPARENT)
        // The white tint stays on the icon. No method here removes it.
        iv_back.setColorFilter(Color.WHITE)
        tv_title.setTextColor(Color.WHITE)
        tv_right.setTextColor(Color.WHITE)
        tv_close.setTextColor(Color.WHITE)
    }
}
