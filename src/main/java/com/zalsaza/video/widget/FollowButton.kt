package com.zalsaza.video.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * The follow button on a video: start() shows it followed and fades it out, reset() brings back
 * the not-followed look.
 */
class FollowButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    init {
        text = "+"
    }

    fun start() {
        text = "✓"
        animate().alpha(0f).setDuration(500).withEndAction { visibility = View.GONE }.start()
    }

    fun reset() {
        // Cancelling first stops a running fade, so its end action cannot hide the button after
        // the reset.
        animate().cancel()
        text = "+"
        alpha = 1f
        visibility = View.VISIBLE
    }
}
