/*
 * Draws a ring that fills clockwise from the 3 o'clock point as play is called with a value out of
 * 60, coloured by a sweep gradient that ends where the arc ends. onLayout sets up the paint and
 * ring geometry once the size is known, and onDraw combines them with the current progress.
 */
package com.zalsaza.video.widget

import a.tlib.utils.AutoSizeUtil
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View

class VideoProgressView : View{
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private val paint = Paint()
    private var progress = 0f
    private val roundColor: IntArray = intArrayOf(Color.parseColor("#F1B334"),Color.parseColor("#EC7D47")) //颜色表

    private val roundWidth: Int = AutoSizeUtil.pt2px(7f)//圆环的宽度
    private val max = 60f
    var centre = 0f //圆心的x坐标

    var radius = 0f //圆环的半径

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        paint.isAntiAlias = true  //消除锯齿
        paint.strokeWidth = roundWidth.toFloat() //设置圆环的宽度
        paint.style = Paint.Style.STROKE  //设置空心
        paint.strokeCap = Paint.Cap.ROUND
        centre = width / 2f //获取圆心的x坐标
        // Insets the ring by half the stroke plus 3 px so the stroke stays inside; width 100 and
        // stroke 14 give radius 40. The vertical centre also uses width, so the ring fits a square
        // view.
        radius = centre - roundWidth/2 - 3 //圆环的半径
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Gradient positions [0, progress/60] stretch the colour table over the drawn arc;
        // progress 30 gives [0, 0.5] and a 180 degree sweep.
        val gradient = SweepGradient(width / 2f, width / 2f,roundColor,floatArrayOf(0f, (progress + 0) * 1.0f / max * 1.0f))
        paint.shader=gradient
        canvas.drawArc(RectF(centre - radius,centre - radius,centre + radius,centre + radius),0f,360 * progress / max,false,paint)
    }

    /**
     * Stores the new value and requests a redraw; drawing before the first layout uses radius 0.
     */
    fun play(progress:Float) {
        this.progress = progress
        invalidate()
    }
}
