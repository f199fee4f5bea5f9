/*
 * Shows one short video page: a Tencent cloud video surface under a blurred cover, the author's
 * head, name, title, tags and location, counters, and buttons for gift, follow, like, comments,
 * more and share. The host calls init with the video bean and the owning VideoFra. init fills the
 * views, wires the clicks and asks the server whether rewards are on. Click handlers change the
 * shared ShortVideoBean in place, so flags and counters follow the server replies, and playback
 * goes through VideoFra's player. The host passes resume, pause and destroy calls on to the video
 * surface.
 */
package com.zalsaza.video.ui.fra

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.AppUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.gone
import a.tlib.utils.hide
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.setWidthHeight
import a.tlib.utils.show
import a.tlib.utils.glide.GlideOptions
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.DefaultLifecycleObserver
import com.jaren.lib.view.LikeView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RImageView
import com.ruffian.library.widget.RTextView
import com.tencent.rtmp.ui.TXCloudVideoView
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.ui.user.act.MineOtherAct
import com.zalsaza.video.ui.video.dia.CommentListDia
import com.zalsaza.video.ui.video.dia.GiftDia
import com.zalsaza.video.ui.video.dia.MoreDia
import com.zalsaza.video.ui.video.fra.VideoFra
import com.zalsaza.video.util.userCommonOptions
import com.zalsaza.video.widget.FollowButton
import com.zalsaza.video.widget.LoveView
import com.zalsaza.video.widget.MainViewPager
import com.quasatro.youbo.ui.share.ShareVideoDia
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * The context is cast straight to BaseActivity and AppCompatActivity, to serve as lifecycle owner
 * and fragment manager host, so any other kind of context throws ClassCastException.
 */
class PlayShortVideoView @JvmOverloads constructor(
    context: Context
) :
    FrameLayout(context), DefaultLifecycleObserver {
    /**
     * Only init sets this. The click handlers, loadCommentDia and videoViewAnimator read it, so
     * calling them earlier throws UninitializedPropertyAccessException.
     */
    lateinit var data: ShortVideoBean
    lateinit var videoFra: VideoFra
    /**
     * Copied from VideoFra.is_mine. When true, a head tap opens MineOtherAct for the author;
     * otherwise it switches the host's main pager.
     */
    var isMine = false

    /**
     * Starts as 1 only when dia_type is 3, else 0. MoreDia receives it and writes a new value back
     * through video_private, so the next MoreDia opens with the changed value.
     */
    @JvmField
    var is_private = 0
    /**
     * Copied from VideoFra.dia_type and passed unchanged to MoreDia.
     */
    var dia_type = 0
    var position: Int = 0
    init {
        inflate(context, R.layout.fra_play_short_video, this)

        val mContext = context as BaseActivity
        // The host activity is the lifecycle owner, so this observer ends with it. A post on
        // "hide_play_icon" hides the play icon of every instance that is still observing.
        LiveEventBus.get<Any>("hide_play_icon").observe(mContext) { findViewById<ImageView>(R.id.iv_play)?.gone() }
    }

    fun init(data: ShortVideoBean, position: Int, videoFra: VideoFra) {
        this.position = position
        this.data = data
        this.videoFra = videoFra
        this.isMine = videoFra.is_mine
        dia_type = videoFra.dia_type
        // Example: dia_type 3 gives is_private 1, while any other dia_type gives 0.
        is_private = if (dia_type == 3) 1 else 0

        // The first page hides its cover at once. Other pages keep the blurred cover (radius 25,
        // sampling 3) until onResume hides it. Page 0 still loads the blur, but into a gone view.
        if (position == 0) {
            findViewById<ImageView>(R.id.iv_cover).gone()
        }
        findViewById<ImageView>(R.id.iv_cover)
            .load(
                context,
                data.cover_url,
                GlideOptions.bitmapTransform(BlurTransformation(25, 3))
            )

        // A video by the user themself hides the follow button and disables the head, so the
        // head's tap handler never runs.
        if (data.isSelf) {
            findViewById<FollowButton>(R.id.bt_follow).gone()
            findViewById<RImageView>(R.id.iv_head).isEnabled = false
        }
        if (data.is_follow) findViewById<FollowButton>(R.id.bt_follow).gone()
        if (data.is_like) {
            findViewById<LikeView>(R.id.like_love).setCheckedWithoutAnimator(true)
        }

        findViewById<ImageView>(R.id.iv_head).load(context, data.user?.headimg, userCommonOptions)

        findViewById<TextView>(R.id.tv_name).text = "@" + data.getNickname()
        findViewById<TextView>(R.id.tv_des).text = data.title

        findViewById<TextView>(R.id.tv_love_num).text = LiveBiz.getLookShortVideoNo(data.like_num)
        findViewById<RTextView>(R.id.tv_comment_num).text =
            LiveBiz.getLookShortVideoNo(data.comment_num)
        findViewById<RTextView>(R.id.tv_share_num).text =
            LiveBiz.getLookShortVideoNo(data.forward_num)

        // Each tag gets a leading # and no separator, so "cat,dog" becomes "#cat#dog". The
        // isNotEmpty check matters: splitting "" would return one empty element and show a lone
        // "#".
        val labels = if (data.tag_names.isNotEmpty()) data.tag_names.split(",") else emptyList()
        var showlabels = ""
        labels.forEach { showlabels += "#$it" }
        findViewById<TextView>(R.id.tv_label).text = showlabels
        // Location appears only when province is non-empty, and province and city are joined with
        // no space between them.
        if (data.province.length > 0) {
            findViewById<TextView>(R.id.tv_location).show()
            findViewById<TextView>(R.id.tv_location).text = data.province + data.city
        }

        setClick()

        // 是否显示打赏
        val mContext = context as AppCompatActivity
        // The gift button stays visible unless the config value is_open_reward is exactly the
        // string "0". A null data field or a missing key leaves it shown.
        newApi.getConfig("is_open_reward")
            .bindMain(mContext)
            .normalSub({
                it.data?.let {
                    val map = it as Map<*, *>
                    YLog.d(map["is_open_reward"])
                    if (map["is_open_reward"] as String? == "0"){
                        findViewById<RTextView>(R.id.tv_gift).visibility = GONE
                    }
                }
            })
    }

    private fun setClick() {
        val mContext = context as AppCompatActivity
        findViewById<RTextView>(R.id.tv_gift).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(mContext)
            } else {
                GiftDia.newInstance(data).show(mContext.supportFragmentManager)
            }
        }


        findViewById<FollowButton>(R.id.bt_follow).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(mContext)
            } else {
                // 关注主播按钮
                // The success toast, the button animation and the bean's follow flag follow only a
                // successful server call.
                liveApi.followAnchor(data.user_id).bindMain(mContext)
                    .normalSub({
                        data.is_follow = !data.is_follow
                        findViewById<FollowButton>(R.id.bt_follow).start()
                        ToastUtil.normal("关注成功")
                    })
            }
        }

        findViewById<RImageView>(R.id.iv_head).setSingClick {
            if (isMine) {
                MineOtherAct.start(mContext, data.user_id)
            } else {
                // Switches the host activity's vp_main pager to page 1, so that activity must
                // contain the pager.
                mContext.findViewById<MainViewPager>(R.id.vp_main).currentItem = 1
            }
        }

        findViewById<LikeView>(R.id.like_love).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(mContext)
            } else {
                findViewById<LikeView>(R.id.like_love).toggle()
                // The like icon is toggled at once, before the request returns. On success the
                // bean's flag and count follow it. On failure the icon is toggled back so it
                // matches data.is_like.
                liveApi.videoLikeNew(data.id).bindMain(mContext).normalSub({
                    data.is_like = !data.is_like
                    // Example: with like_num 10 and not liked, a successful tap gives liked with
                    // 11, and a second success returns it to 10.
                    if (data.is_like) data.like_num++
                    else data.like_num--
                    findViewById<TextView>(R.id.tv_love_num).text =
                        LiveBiz.getLookShortVideoNo(data.like_num)
                }, {
                    findViewById<LikeView>(R.id.like_love).toggle()
                })
            }
        }

        findViewById<RTextView>(R.id.tv_comment_num).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(mContext)
            } else {
                // Posting to the video view delays the shrink and the dialog until the next pass
                // of the message loop. Dismissing the dialog animates back to full scale, and each
                // commentChange count is added to comment_num.
                findViewById<TXCloudVideoView>(R.id.video_view).post {
                    videoViewAnimator(true)
                    CommentListDia.newInstance(data.id).show(mContext.supportFragmentManager).
                    setDismissListener{videoViewAnimator(false)}.
                    commentChange = { count ->
                        data.comment_num += count
                        findViewById<RTextView>(R.id.tv_comment_num).text =
                            LiveBiz.getLookShortVideoNo(data.comment_num)
                    }
                }
            }
        }

        // Unlike the other actions, More opens without a login check.
        findViewById<RTextView>(R.id.tv_more).setSingClick {
            MoreDia.newInstance(
                data.id,
                position,
                dia_type,
                data.play_url,
                data.is_top,
                is_private
            ).show(
                mContext.supportFragmentManager
            ).apply {
                // These callbacks write the dialog's results back into the bean and is_private, so
                // reopening the dialog passes the updated top and privacy values.
                video_top = {
                    data.is_top = it
                }
                video_private = { is_private = it }
            }
        }

        findViewById<RTextView>(R.id.tv_share_num).setSingClick {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(mContext)
            } else {
                ShareVideoDia.newInstance(data.id).show(mContext.supportFragmentManager)
            }
        }

        // A love gesture can only like, never unlike. If the like view is already checked nothing
        // happens; otherwise its click listener fires and runs the login check and like request
        // above.
        findViewById<LoveView>(R.id.love)
            .loveLis = {
                if (!findViewById<LikeView>(R.id.like_love).isChecked)
                    findViewById<LikeView>(R.id.like_love).callOnClick()
            }
        // Taps toggle playback through VideoFra's player and show the play icon only while paused.
        // If there is no player, nothing happens.
        findViewById<LoveView>(R.id.love)
            .pauseLis = {
                videoFra.mVodPlayer?.let {
                    if (it.isPlaying) {
                        videoFra.pause()
                        findViewById<ImageView>(R.id.iv_play).show()
                    }
                    else {
                        videoFra.resume()
                        findViewById<ImageView>(R.id.iv_play).hide()
                    }
                }
            }
    }

    /**
     * Opens the comment list at the given parent and comment ids, with the same shrink, restore
     * and count tracking as the comment button.
     */
    fun loadCommentDia(parent_id: Int, comment_id: Int) {
        findViewById<TXCloudVideoView>(R.id.video_view).post {
            videoViewAnimator(true)
            val dia = CommentListDia.newInstance(data.id, parent_id, comment_id)
            val mContext = context as AppCompatActivity
            dia.show(mContext.supportFragmentManager).
            setDismissListener{videoViewAnimator(false)}.
            commentChange = {
                data.comment_num += it
                findViewById<RTextView>(R.id.tv_comment_num).text =
                    LiveBiz.getLookShortVideoNo(data.comment_num)
            }
        }
    }

    /**
     * @param isReduce true为打开评论dialog缩小 false 为关闭
     */
    fun videoViewAnimator(isReduce: Boolean) {

        // 缩小后的高度
        val rate = data.videoHeight * 1.0f / data.videoWidth * 1.0f
        // The target height fits the video's aspect ratio to the full screen width. Example: a
        // 720x1280 video on a 1080-wide screen gives rate 1.78 and endHeight 1920. A zero
        // videoWidth gives infinity or NaN from the float division instead of throwing.
        val endHeight = (AppUtil.getScreenWidth() * rate).toInt()

        // Both directions animate the layout height from the current measured height to endHeight;
        // only the scale target differs.
        val valueAnim = ValueAnimator.ofInt(findViewById<TXCloudVideoView>(R.id.video_view).measuredHeight, endHeight)
        valueAnim.addUpdateListener { valueAnimator ->
            findViewById<TXCloudVideoView>(R.id.video_view).setWidthHeight(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                valueAnimator.animatedValue as Int
            )
        }
        // The scale brings that height down to 45 percent of the screen height, capped at 1 so it
        // never enlarges. Example: endHeight 1920 on a 2340-high screen gives 1053/1920, about
        // 0.55. A video already shorter than 1053 keeps scale 1.
        val scale = ((AppUtil.getScreenHeight() * 0.45).toFloat() / endHeight).coerceAtMost(1f)
        val propertyScaleX: ObjectAnimator
        val propertyScaleY: ObjectAnimator
        if (isReduce) {
            propertyScaleX = ObjectAnimator.ofFloat(findViewById<TXCloudVideoView>(R.id.video_view), "scaleX", scale)
            propertyScaleY = ObjectAnimator.ofFloat(findViewById<TXCloudVideoView>(R.id.video_view), "scaleY", scale)
        } else {
            propertyScaleX = ObjectAnimator.ofFloat(findViewById<TXCloudVideoView>(R.id.video_view), "scaleX", 1f)
            propertyScaleY = ObjectAnimator.ofFloat(findViewById<TXCloudVideoView>(R.id.video_view), "scaleY", 1f)
        }
        val animatorSet = AnimatorSet()
        // The pivot moves to top centre only when shrinking, so the video shrinks toward its top
        // edge. On restore the pivot is left as it was, so the video grows back from the same
        // point.
        if (isReduce) {
            findViewById<TXCloudVideoView>(R.id.video_view).pivotX = findViewById<TXCloudVideoView>(R.id.video_view).width / 2f
            findViewById<TXCloudVideoView>(R.id.video_view).pivotY = 0f
        }
        // The height change and both scales run together over 300 ms.
        animatorSet.play(valueAnim).with(propertyScaleX).with(propertyScaleY)
        animatorSet.duration = 300
        animatorSet.start()
    }

    /**
     * These take no LifecycleOwner, so they are not the DefaultLifecycleObserver callbacks and run
     * only when the host calls them.
     */
    fun onResume() {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onResume()
        findViewById<ImageView>(R.id.iv_play).hide()

        // The blurred cover stays for 500 ms after resume before it is hidden. handler belongs to
        // the view and is only there once the view is attached.
        handler.postDelayed({
            findViewById<ImageView>(R.id.iv_cover).gone()
        }, 500)

    }

    /**
     * The play icon appears only when showPauseImg is true; by default the video pauses without
     * showing it.
     */
    fun onPause(showPauseImg : Boolean = false) {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onPause()
        if (showPauseImg) findViewById<ImageView>(R.id.iv_play).show()
    }

    /**
     * Releases the video surface; the host calls it when the page is dropped.
     */
    fun onDestroy() {
        findViewById<TXCloudVideoView>(R.id.video_view)?.onDestroy()
    }

}
