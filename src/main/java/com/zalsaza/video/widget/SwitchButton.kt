package com.zalsaza.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.zalsaza.video.R

/**
 * An on/off switch: a rounded track with a white thumb, blue with the thumb on the right when
 * checked, grey with it on the left when not. A click toggles it and tells the listener.
 */
class SwitchButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: ((Boolean) -> Unit)? = null

    var isChecked = false
        set(value) {
            // Setting the same value returns early, so the listener only hears real changes.
            if (field == value) return
            field = value
            invalidate()
            // The listener is also called when code sets isChecked, not only on a click.
            listener?.invoke(value)
        }

    init {
        isClickable = true
    }

    fun setOnCheckedChangeListener(l: (isChecked: Boolean) -> Unit) {
        listener = l
    }

    override fun performClick(): Boolean {
        // The state flips before super, so a click listener already sees the new value.
        isChecked = !isChecked
        return super.performClick()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val d = resources.displayMetrics.density
        // The default size is 44×24 dp, for example 88×48 px at density 2; an exact size from the
        // layout wins.
        setMeasuredDimension(resolveSize((44 * d).toInt(), widthMeasureSpec), resolveSize((24 * d).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        // Half the height as the corner radius makes the track ends round. The thumb's center sits
        // at r or w − r, and its radius is 2 dp smaller, leaving a margin.
        val r = h / 2
        paint.color = ContextCompat.getColor(context, if (isChecked) R.color.c_3e6 else R.color.c_e8e)
        canvas.drawRoundRect(0f, 0f, w, h, r, r, paint)
        paint.color = ContextCompat.getColor(context, R.color.white)
        canvas.drawCircle(if (isChecked) w - r else r, r, r - 2 * resources.displayMetrics.density, paint)
    }
}
