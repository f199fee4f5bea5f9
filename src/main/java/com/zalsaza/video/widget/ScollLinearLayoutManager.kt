/*
 * Lets a RecyclerView's smooth scrolls run at an adjustable pace: smoothScrollToPosition builds a
 * LinearSmoothScroller whose time per pixel is MILLISECONDS_PER_INCH divided by screen density,
 * and setSpeedSlow replaces that value.
 */
package com.zalsaza.video.widget

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

class ScollLinearLayoutManager(context: Context) : LinearLayoutManager(context){

    /**
     * 默认滑动速度
     */
    private var MILLISECONDS_PER_INCH = 25f
    private val contxt:Context = context

    override fun smoothScrollToPosition(
        recyclerView: RecyclerView,
        state: RecyclerView.State?,
        position: Int
    ) {
        //移动速度
        val linearSmoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(recyclerView.context) {

            override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
                return this@ScollLinearLayoutManager.computeScrollVectorForPosition(targetPosition)
            }

            // Higher values mean slower scrolls; the default 25 at density 3 gives about 8.3 ms
            // per pixel.
            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return MILLISECONDS_PER_INCH / displayMetrics.density
            }

        }
        linearSmoothScroller.targetPosition = position
        startSmoothScroll(linearSmoothScroller)
    }

    fun setSpeedSlow(x:Float) {
        // Example: density 3 and x 10 give 10.9, about 3.6 ms per pixel, so x sets most of the
        // value; scrollers created afterwards read it.
        MILLISECONDS_PER_INCH = contxt.resources.displayMetrics.density * 0.3f + x
    }
}
