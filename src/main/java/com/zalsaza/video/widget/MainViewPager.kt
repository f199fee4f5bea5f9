package com.zalsaza.video.widget

import a.tlib.logger.YLog
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.viewpager.widget.ViewPager

class MainViewPager : ViewPager {
    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

    var oldX:Float = 0f
    var oldY:Float = 0f
    var isScroll = false
    /**
     * When isScroll is false the pager never intercepts or scrolls, so its pages can't be swiped.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (isScroll) {
            when (ev.action) {
                MotionEvent.ACTION_DOWN -> {
                    oldX = ev.x
                    oldY = ev.y
                }
                MotionEvent.ACTION_MOVE -> {
                    // Intercepts a leftward move (x falling) whose vertical drift is under a fifth
                    // of the horizontal, e.g. dx 50 allows |dy| < 10. oldX and oldY start at the
                    // gesture's down and change on moves that aren't intercepted.
                    if (oldX - ev.x > 0 && Math.abs(oldY - ev.y) < Math.abs(oldX - ev.x) / 5) {
                        YLog.d("拦截了")
                        return true
                    }
                    oldX = ev.x
                    oldY = ev.y
                }
            }
            return super.onInterceptTouchEvent(ev)
        }else{
            return false
        }
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isScroll) {
            super.onTouchEvent(ev)
        }else {
            false
        }
    }
}
