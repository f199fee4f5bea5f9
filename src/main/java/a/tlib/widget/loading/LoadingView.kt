package a.tlib.widget.loading

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A spinner over a line of text. */
class LoadingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    private val progress = ProgressBar(context)
    private val text = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        addView(progress)
        addView(text)
    }

    /** Shows the spinner only after [delay] ms, so a quick load does not flash it. */
    fun setDelay(delay: Int) {
        // INVISIBLE keeps the spinner's space, so the text does not move when it appears.
        progress.visibility = INVISIBLE
        // Each call posts its own reveal. A reveal posted by an earlier call still runs at its
        // time.
        postDelayed({ progress.visibility = VISIBLE }, delay.toLong())
    }

    fun setLoadingText(text: String) {
        this.text.text = text
    }
}
