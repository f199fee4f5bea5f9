/*
 * Turns taps on this layout into two outcomes: a double tap fires the like callback, posts to the
 * "love_star" event bus and plays a floating heart at the tap point, while a lone tap fires the
 * pause callback after a 300 ms wait. onTouchEvent keeps the last two ACTION_DOWN times in mHits
 * and compares the older one against the current uptime. The ACTION_UP of a lone tap schedules
 * message 10 on mHandler, and the next touch event removes it before delivery, so a quick second
 * tap cancels the pause. The helper methods build linear ObjectAnimators that are combined into
 * one AnimatorSet per heart.
 */
package com.zalsaza.video.widget

import a.tlib.logger.YLog
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import java.util.Random

class LoveView : RelativeLayout {

    /**
     * Handler() binds to the looper of the thread that builds the view; message 10 is the delayed
     * single-tap signal that runs pauseLis.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
        if (msg.what == 10) {
            pauseLis?.invoke()
        }
        super.handleMessage(msg)
        }
    }

    constructor(context: Context) : super(context){
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        mContext = context
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ){
        mContext = context
    }

    /**
     * Raw screen coordinates of the last ACTION_DOWN; while both are 0 the movement check below is
     * skipped.
     */
    var oldEvX = 0f
    var oldEvY = 0f
    var loveLis:(()->Unit)? = null
    var pauseLis:(() -> Unit?)? = null
    /**
     * Candidate tilts in degrees; one is picked at random for each heart.
     */
    var angles = floatArrayOf(-35f, -25f, 0f, 25f, 35f)
    var mContext:Context? = null

    /**
     * Uptime of the two most recent downs, oldest first; a double tap is when mHits[0] is within
     * 300 ms of now. Example: downs at 1000 and 1200 leave [1000, 1200], and 1000 >= 1200 - 300,
     * so it counts.
     */
    val mHits = LongArray(2)
    override fun onTouchEvent(event: MotionEvent): Boolean {
        YLog.d("event.action" + event.action)
        // Every touch event cancels a pending pause, so a second tap inside 300 ms stops the
        // single-tap action.
        mHandler.removeMessages(10)
        if(event.action == MotionEvent.ACTION_DOWN){
            // 每次点击时，数组向前移动一位
            System.arraycopy(mHits, 1, mHits, 0, mHits.size - 1)
            mHits[mHits.size - 1] = SystemClock.uptimeMillis();//为数组最后一位赋值

            // A down more than 150 px to the right of or below the previous one only records its
            // position; its time is already in mHits, and only shifts in the positive direction
            // are checked.
            if(oldEvX != 0f && oldEvY != 0f) {
                if(event.rawX - oldEvX > 150f || event.rawY - oldEvY > 150f) {//说明手指在移动中
                    oldEvX = event.rawX
                    oldEvY = event.rawY
                    return true
                }
            }
            oldEvX = event.rawX
            oldEvY = event.rawY

            if (mHits[0] >= SystemClock.uptimeMillis() - 300) {
                //双击时通知点赞并播放动画
                loveLis?.invoke()
                LiveEventBus.get<Any>("love_star").post(null)
                val imageView = ImageView(mContext)
                val layoutParams = LayoutParams(300, 300)

                // Centres the 300 px image horizontally on the tap and puts its bottom edge at the
                // tap.
                layoutParams.leftMargin = (event.x - 150).toInt()
                layoutParams.topMargin = (event.y - 300).toInt()
                imageView.setImageDrawable(this.resources.getDrawable(R.drawable.icon_home_like_after))
                imageView.layoutParams = layoutParams
                this.addView(imageView)

                val animatorSet = AnimatorSet()
                // All animators start together and are staged by start delays: pop from 2x to 0.9x
                // and fade in over 100 ms, settle to 1x at 150-200 ms, then from 400 ms rise 600
                // px over 800 ms while fading out by 700 ms and growing to 3x by 1100 ms; the
                // random tilt has zero duration.
                animatorSet.play(scaleAni(imageView, "scaleX", 2f, 0.9f, 100, 0)).with(
                    scaleAni(imageView, "scaleY", 2f, 0.9f, 100, 0)
                ).with(rotation(imageView, 0, 0, angles[(Random().nextInt(angles.size))])).with(
                    alphaAni(imageView, 0f, 1f, 100, 0)
                ).with(scaleAni(imageView, "scaleX", 0.9f, 1f, 50, 150)).with(
                    scaleAni(imageView, "scaleY", 0.9f, 1f, 50, 150)
                ).with(translationY(imageView, 0f, -600f, 800, 400)).with(
                    alphaAni(imageView, 1f, 0f, 300, 400)
                ).with(scaleAni(imageView, "scaleX", 1f, 3f, 700, 400)).with(
                    scaleAni(imageView, "scaleY", 1f, 3f, 700, 400)
                )
                animatorSet.start()

                // The heart is removed once the whole set ends, about 1200 ms after start.
                animatorSet.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        this@LoveView.removeViewInLayout(imageView)
                    }
                })
            }
        }else if(event.action == MotionEvent.ACTION_UP) {
            YLog.d(mHits)
            // Only an up whose earlier down is older than 300 ms schedules the pause, so the
            // second tap of a double tap never does.
            if (mHits[0] < SystemClock.uptimeMillis() - 300) {
                YLog.d("发消息了")
                mHandler.sendEmptyMessageDelayed(10, 300)
            }
        }
        // Consuming every event keeps the whole gesture, including ACTION_UP, coming to this view.
        return true
    }

    fun scaleAni(
        view: View,
        propertyName: String,
        from: Float,
        to: Float,
        time: Long,
        delayTime: Long
    ): ObjectAnimator {
        val scaleAnimator = ObjectAnimator.ofFloat(view, propertyName, from, to)
        scaleAnimator.interpolator = LinearInterpolator()
        scaleAnimator.startDelay = delayTime
        scaleAnimator.duration = time
        return scaleAnimator
    }

    fun translationX(view: View, from: Float, to: Float, time: Long, delayTime: Long): ObjectAnimator{
        val ta = ObjectAnimator.ofFloat(view, "translationX", from, to)
        ta.interpolator = LinearInterpolator()
        ta.startDelay = delayTime
        ta.duration = time
        return ta
    }

    fun translationY(view: View, from: Float, to: Float, time: Long, delayTime: Long): ObjectAnimator{
        val ta = ObjectAnimator.ofFloat(view, "translationY", from, to)
        ta.interpolator = LinearInterpolator()
        ta.startDelay = delayTime
        ta.duration = time
        return ta
    }

    fun alphaAni(view: View, from: Float, to: Float, time: Long, delayTime: Long): ObjectAnimator{
        val alphaAnimator = ObjectAnimator.ofFloat(view, "alpha", from, to)
        alphaAnimator.interpolator = LinearInterpolator()
        alphaAnimator.startDelay = delayTime
        alphaAnimator.duration = time
        return alphaAnimator
    }

    /**
     * Given one value, ObjectAnimator animates from the view's current rotation to it; the
     * identity interpolator is linear.
     */
    fun rotation(view: View, time: Long, delayTime:Long, vararg values:Float): ObjectAnimator {
        val rotationAnimator = ObjectAnimator.ofFloat(view, "rotation", *values)
        rotationAnimator.duration = time
        rotationAnimator.startDelay = delayTime
        rotationAnimator.interpolator = TimeInterpolator { v -> v }
        return rotationAnimator
    }

}
