/*
 * Shows a vertical pager of short videos in which each page owns its own TXVodPlayer or holds a
 * rendered draw-feed ad, and ties playback to a daily watch-time task. Pages come from
 * liveApi.getShortVideoMainList by page number, through refresh, load-more and a prefetch three
 * items before the end. On the home tab one cached ad leads each later page. onPageSelected
 * records the new position and pauses the old player; then the page transformer, once the new page
 * sits at offset 0, resumes that page's player, makes it mVodPlayer and reports the play. Progress
 * events add watched seconds in LiveBiz until 60 make one unit, and after five units the task bar
 * switches to three reward ads.
 */
package com.zalsaza.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.logger.YLog
import a.tlib.utils.ActStackManager
import a.tlib.utils.IntentUtil
import a.tlib.utils.gone
import a.tlib.utils.getBooleanArgument
import a.tlib.utils.getIntArgument
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.utils.showNormalToast
import a.tlib.utils.gson.GsonUtil
import a.tlib.utils.retrofit.bindIo
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.animation.Animator
import android.animation.ValueAnimator
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RTextView
import com.tencent.rtmp.ITXVodPlayListener
import com.tencent.rtmp.TXLiveConstants
import com.tencent.rtmp.TXVodPlayConfig
import com.tencent.rtmp.TXVodPlayer
import com.tencent.rtmp.ui.TXCloudVideoView
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.consts.SDKKeyConfig
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.model.ShortVideoWatch
import com.zalsaza.video.ui.fra.PlayShortVideoView
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.main.MainActivity
import com.zalsaza.video.ui.user.act.AuthenticationAct
import com.zalsaza.video.ui.video.act.VideoAct
import com.zalsaza.video.widget.FollowButton
import com.zalsaza.video.widget.MainViewPager
import com.zalsaza.video.widget.VideoProgressView

import kotlinx.android.synthetic.main.fra_video.*

import kotlin.math.min

/**
 * 短视频播放
 */
class VideoFra : BaseFragment(), ITXVodPlayListener {

    var video_type = 0                  //1是首页2是关注
    var no_task = false                 //短视频播放则不显示任务
    var dia_type = 0
    var is_mine = false
    /**
     * Shared empty-state view for the follow tab: its ll_unlogin and ll_video_empty children are
     * swapped to show either a sign-in prompt or an empty-list notice.
     */
    private var unLoginView: View? = null

    /**
     * The video page view now in place; set by the page transformer and after each load, and used
     * for pause, resume and follow-button updates.
     */
    var playShortVideoView: PlayShortVideoView? = null
    private var adRewardSlot: AdSlot? = null
    private var mTTAdNative: TTAdNative? = null
    private var adDrawSlot: AdSlot? = null
    /**
     * Pager index of the page in view; findPlayerInfo matches it against the pos that
     * instantiateItem stored on each bean.
     */
    var mCurrentPosition = 0
    /**
     * Player of the page in view; prepare, first-frame, size and counting logic act only on events
     * from this player.
     */
    var mVodPlayer: TXVodPlayer? = null

    var currentVideoBean: ShortVideoBean? = null    //当前正在播放的视频
    var player_iv_cover: ImageView? = null
    /**
     * Last playback second already added to the watch total for the current video, so each
     * progress event adds only the new part; reset to 0 on each page change.
     */
    var countedProgressSecond = 0f

    override fun getLayoutId() = R.layout.fra_video

    var dataList = mutableListOf<ShortVideoBean>()   //数据
    var adList = mutableListOf<ShortVideoBean>()     //广告
    /**
     * Next page number to request; advanced after each successful load and set to 2 when a first
     * page is handed in through the arguments.
     */
    var page = 1
    var isLoading = false
    /**
     * The adapter holds this same dataList instance, so changes to dataList are what the pager
     * shows after notifyDataSetChanged.
     */
    var adapter = PlayShortVideoAdapter(dataList)
    /**
     * Replaced by loadVideoWatchProgress; its valid_Inscription gates both counting and the task
     * text, and total_progress is shown as the denominator.
     */
    var currentWatchBean = ShortVideoWatch()
    /**
     * Last state written by changeVideoProgressUI; -1 lets the first call with any non-negative
     * state through.
     */
    var shownProgressState = -1
    /**
     * JSON of the server's createAd data, passed to the reward slot as media extra.
     */
    var rewardMediaExtra = ""

    override fun initView() {
        lv.showLoading()
        // Tab type defaults to 1, the home tab; the list factory does not set it, so lists it
        // opens read 1.
        video_type = getIntArgument(VIDEO_TYPE, 1)
        no_task = getBooleanArgument(NO_TASK)
        dia_type = getIntArgument(DIA_TYPE, 0)
        is_mine = getBooleanArgument(IS_MINE, false)
        unLoginView = View.inflate(act, R.layout.layout_unlogin_follow_video, null)
        val data = getSerializableArgument<List<ShortVideoBean>>(DATA)
        if (data != null) {
            lv.showContent()
            dataList.addAll(data)
            page = 2 // the list handed in is the first page: a prefetch adds after it
            mCurrentPosition = getIntArgument(POSITION)
            currentVideoBean = adapter.findPlayerInfo(mCurrentPosition)
        }
        // The comment dialog is opened on page 0's view, once the pager has made that page.
        if (getIntArgument(PARENT_ID) != 0 || getIntArgument(COMMENT_ID) != 0) {
            // findViewWithTag(0) finds the page because instantiateItem tags each video page with
            // its index; the cast expects item 0 to be a video rather than an ad.
            vp.post { (vp.findViewWithTag<View>(0) as PlayShortVideoView).loadCommentDia(getIntArgument(PARENT_ID),
                getIntArgument(COMMENT_ID)) }
        }

        // On the follow tab without sign-in, the shared view becomes the sign-in prompt and its
        // button starts one-tap login; loadVideoData also returns early in this case.
        if (video_type == 2 && !UserBiz.isLogin) {
            unLoginView?.findViewById<LinearLayout>(R.id.ll_unlogin)?.gone(false)
            unLoginView?.findViewById<LinearLayout>(R.id.ll_video_empty)?.gone(true)
            unLoginView?.findViewById<RTextView>(R.id.tv_login)?.setSingClick {
                OneLoginBiz.start(act)
            }
            lv.showEmpty(unLoginView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
        // The task bar stays only on the home tab; lists opened with no_task (the list factory
        // defaults it to true) hide it.
        if (video_type == 2 || no_task) {
            cl_task.gone(true)
        }

        vp.adapter = adapter
        // Keeps one page on each side alive, so a neighbour already has a prepared player when
        // swiped to.
        vp.offscreenPageLimit = 1
        // Posted so the jump to the requested item happens after the pager has laid out its pages.
        vp.post { vp.currentItem = mCurrentPosition }
        srl.apply {
            setOnRefreshListener {
                // Refresh reloads from page 1, which makes loadVideoData replace dataList; a
                // playing player is stopped first.
                page = 1
                if (mVodPlayer?.isPlaying == true) {
                    mVodPlayer?.stopPlay(true)
                }
                loadVideoData()
            }
            setOnLoadMoreListener {
                loadVideoData()
            }
        }
        vp.setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                mCurrentPosition = position
                currentVideoBean = adapter.findPlayerInfo(mCurrentPosition)
                // Restarts counting for the new video: without this, after 20 s of the previous
                // one the counter would stay at 20 and nothing would be added until playback
                // passed 20 s.
                countedProgressSecond = 0f
                changeVideoTask(1)
                // mVodPlayer still points at the previous page's player here, so that one is
                // rewound and paused; the transformer then moves mVodPlayer to the new page's
                // player.
                if (mVodPlayer != null) {
                    mVodPlayer?.seek(0)
                    mVodPlayer?.pause()
                }
                // While an ad page is in view, the host's vp_main is not allowed to scroll.
                if (act is MainActivity) {
                    (act as MainActivity).findViewById<MainViewPager>(R.id.vp_main)
                        .isScroll = dataList[mCurrentPosition].ad == null
                }
                YLog.d("当前$mCurrentPosition")
                // hasPlaySet collects the ids of videos that were brought into view.
                LiveBiz.hasPlaySet.add(dataList[mCurrentPosition].id)
                // Prefetch: with 10 items, selecting index 7 loads the next page; isLoading stops
                // a second request while one is running.
                if (mCurrentPosition == dataList.size - 3) {
                    loadVideoData()
                }
            }
        })

        // The transformer runs for each page on every scroll step; only the call with offset
        // exactly 0, when a page is fully in place, does the work below.
        vp.setPageTransformer(false) { page, position ->
            if (position != 0f) return@setPageTransformer
            // Opened for a comment or as the user's own list, both pull gestures are off;
            // otherwise refresh is allowed only on the first item and load-more only on the last.
            if (getIntArgument(PARENT_ID) != 0 || getIntArgument(COMMENT_ID) != 0) {
                srl.setEnableRefresh(false)
                srl.setEnableLoadMore(false)
            } else {
                if (is_mine) {
                    srl.setEnableRefresh(false)
                    srl.setEnableLoadMore(false)
                } else {
                    srl.setEnableRefresh(mCurrentPosition == 0)
                    srl.setEnableLoadMore(mCurrentPosition == dataList.size - 1)
                }
            }
            // For a video page, the view becomes current, its player resumes and becomes
            // mVodPlayer, and the play is reported. The lambda's page parameter is the view and
            // hides the page-number field here.
            if (dataList[mCurrentPosition].ad == null) {
                playShortVideoView = page as PlayShortVideoView
                player_iv_cover = playShortVideoView?.findViewById(R.id.player_iv_cover)
                currentVideoBean?.let {
                    LiveBiz.cacheVideoBean = it
                    LiveBiz.videoId = it.id
                    it.vodPlayer?.resume()
                    playShortVideoView?.onResume()
                    mVodPlayer = it.vodPlayer
                    // No callbacks are passed to normalSub, so the statistics result is not used.
                    bindIo(liveApi.statisticsPlay(it.id), this).normalSub()
                }
            }
        }
        // A signed-out user is sent to login and an unverified one to verification; only after
        // both checks does a tap act on the task.
        cl_task.setSingClick(2000) {
            if (UserBiz.notLogin) {
                OneLoginBiz.start(act)
                return@setSingClick
            }
            if (!UserBiz.isAuth) {
                AuthenticationAct.start(act)
                return@setSingClick
            }
            changeVideoTask(2)
        }
        initAdConfig()
        initLiveEventBus()
    }

    private fun initAdConfig() {
        // Ads and the reward slot are set up only on the home tab; elsewhere mTTAdNative stays
        // null and the ad loads below do nothing.
        if (video_type == 1) {
            mTTAdNative = TTAdSdk.getAdManager().createAdNative(act)
            // Asks for up to three draw ads accepted at 1080×1920.
            adDrawSlot =
                AdSlot.Builder().setCodeId(SDKKeyConfig.AD_CODE_ID).setSupportDeepLink(true).setAdCount(3)
                    .setExpressViewAcceptedSize(1080f, 1920f).build()
            createRewardAd()
            loadExpressDrawNativeAd()
        }
    }

    private fun initLiveEventBus() {
        // 0 and 1 call the fragment's own onResume and onPause, so 1 also records a paused task
        // state through pause(); 2 pauses the view and player without touching the task bar.
        LiveEventBus.get("VIDEO_PLAY_STATUS", Int::class.java).observe(this) { value ->
            if (value != null && value == 0) {
                onResume()
            } else if (value != null && value == 1) {
                onPause()
            } else if (value != null && value == 2) {
                playShortVideoView?.onPause(true)
                mVodPlayer?.pause()
            }
        }

        // The value is the index to remove. Every player is stopped because notifyDataSetChanged
        // with POSITION_NONE rebuilds all pages, each with a fresh player.
        LiveEventBus.get("no_interest", Int::class.java).observe(this) { value ->
            for (shortVideoBean in dataList) {
                shortVideoBean.vodPlayer?.stopPlay(true)
            }
            dataList.removeAt(value!!)
            adapter.notifyDataSetChanged()
            showNormalToast("操作成功", 0, Gravity.CENTER)
            mVodPlayer?.seek(0)
            mVodPlayer?.resume()
        }
        LiveEventBus.get<Any>("token_exchange").observe(this) {
            // Unlocks watch counting and the task text, both of which check valid_Inscription.
            currentWatchBean.valid_Inscription = true
        }

        LiveEventBus.get("load_watch_progress", Boolean::class.java).observe(this) {
            // The posted Boolean is taken as the new verification state before progress is
            // reloaded.
            UserBiz.isAuth = it
            loadVideoWatchProgress()
            // Posted on sign-in: the reward slot needs the signed-in user.
            if (video_type == 1) createRewardAd()
        }
        if (video_type == 1) {
            // Follow state for the author of the page in view: true hides its FollowButton, false
            // resets it.
            LiveEventBus.get("user_follow", Boolean::class.java).observe(this) {
                playShortVideoView?.findViewById<FollowButton>(R.id.issue_follow)?.apply {
                    if (it) {
                        visibility = View.INVISIBLE
                    } else {
                        findViewById<FollowButton>(R.id.issue_follow)?.reset()
                    }
                }
            }
        }

    }

    /**
     * Fetches page number page of the current tab's list. Page 1 replaces dataList; later pages
     * are appended, on the home tab led by one cached ad. page advances only after a successful
     * load.
     */
    fun loadVideoData() {
        //未登陆直接跳过
        if (video_type == 2 && !UserBiz.isLogin) {
            return
        }
        // isLoading guards against parallel loads from refresh, load-more and the prefetch.
        if (isLoading) return
        isLoading = true
        bindMain(liveApi.getShortVideoMainList(page, 0, video_type), this).normalSub({
            loadVideoWatchProgress()    //加载任务配置
            lv.showContent()
            if (video_type == 2) {      //如果关注页面接口数据。
                // An empty first page on the follow tab shows the empty-list part of the shared
                // unLoginView.
                if (it.data?.list.isNullOrEmpty() && page == 1) {
                    unLoginView?.findViewById<LinearLayout>(R.id.ll_unlogin)?.gone(true)
                    unLoginView?.findViewById<LinearLayout>(R.id.ll_video_empty)?.gone(false)
                    lv.showEmpty(unLoginView, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                }
            }
            val list = it.data!!.list
            if (page == 1) {
                list.firstOrNull()?.let { LiveBiz.hasPlaySet.add(it.id) }
                currentVideoBean = list.firstOrNull()
                // Page 1 replaces the list. The first item becomes the current video and is marked
                // as played; the replaced pages' players are stopped.
                for (shortVideoBean in dataList) shortVideoBean.vodPlayer?.stopPlay(true)
                dataList.clear()
            } else {
                if (adList.size > 0) {
                    // With two cached ads and a new page of 10 videos, the page becomes one ad
                    // plus 10 videos and one ad is left for the next page.
                    list.add(0, adList.removeAt(0))
                }
            }
            dataList.addAll(list)
            // Because getItemPosition returns POSITION_NONE, this rebuilds every page.
            adapter.notifyDataSetChanged()
            page++
            isLoading = false
            // Re-reads the view at the current index, since the rebuild made new page views; the
            // nullable cast gives null when no view carries that tag.
            playShortVideoView = vp.findViewWithTag<View>(mCurrentPosition) as PlayShortVideoView?
        }, {
            // The other two callbacks clear isLoading and end both pull animations.
            isLoading = false
        }, {
            srl?.finishLoadMore()
            srl?.finishRefresh()
        })
    }

    /**
     * Pulls today's task state, copies both progress counts into LiveBiz, shows the task bar on
     * the home tab while fewer than 5 units are done, and redraws it through changeVideoTask(0).
     */
    private fun loadVideoWatchProgress() {
        bindMain(liveApi.videoWatchProgress(), this).normalSub({
            it.data?.let {
                currentWatchBean = it
                LiveBiz.apply {
                    current_progress = currentWatchBean.current_progress
                    current_reward_ad_progress = currentWatchBean.inspire_progress
                }
                if (LiveBiz.current_progress < 5) {
                    if (video_type == 1) {
                        cl_task.show()
                    }
                }
                changeVideoTask(0)
            }
        })
    }

    /**
     * 播放器监听
     */
    override fun onPlayEvent(player: TXVodPlayer, event: Int, param: Bundle) {
        // Events from every page's player arrive here; findPlayerInfo(player) maps a player back
        // to its bean.
        when (event) {
            TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED -> {
                // Pages start with autoplay off, so a prepared player starts only if it is the
                // current one, ActStackManager.isFront() holds and the home and main tabs are both
                // at 0. Inside VideoAct the current player resumes on any prepare event.
                if (mVodPlayer == player && ActStackManager.isFront() && HomeFra.currentPosition == 0 && MainActivity.currentPosition == 0) {
                    mVodPlayer?.resume()
                }
                if (act is VideoAct) {
                    mVodPlayer?.resume()
                }
            }
            // 视频播放开始，如果有转菊花什么的这个时候该停了
            TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME -> {
                // On the first frame the bean is marked as begun, and for the current player the
                // cover is hidden.
                adapter.findPlayerInfo(player)?.isBegin = true
                if (mVodPlayer == player) {
                    player_iv_cover?.visibility = View.GONE
                }
            }

            TXLiveConstants.PLAY_EVT_PLAY_BEGIN -> {
                // A later begin event hides the cover only once that player has shown its first
                // frame.
                if (adapter.findPlayerInfo(player)?.isBegin == true) {
                    player_iv_cover?.visibility = View.GONE
                }
            }
            TXLiveConstants.PLAY_EVT_PLAY_PROGRESS -> {
                // Both values are in milliseconds; config asks for one event per 1000 ms.
                val progress = param.getInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS)
                val duration = param.getInt(TXLiveConstants.EVT_PLAY_DURATION_MS)

                //奖励未完成需要计算奖励
                if (LiveBiz.current_progress < 5) {
                    // A video already played to its end adds nothing more; the bar asks for the
                    // next video (state 11).
                    if (LiveBiz.hasPlayEndSet.contains(currentVideoBean?.id)) {
                        changeVideoProgressUI(11)
                    } else {
                        videoPlayerCallback(progress / 1000f)
                    }
                    //判断是否播放完成
                    if (duration - progress <= 999) {
                        adapter.findPlayerInfo(player)?.let {
                            LiveBiz.hasPlayEndSet.add(it.id)
                        }
                    }
                }
            }
        }
    }

    override fun onNetStatus(player: TXVodPlayer, param: Bundle) {
        val videoBean = adapter.findPlayerInfo(player)
        if (mVodPlayer == player) {
            // Size is stored only from the current player's status bundle, with the values cast
            // directly to Int.
            videoBean?.videoWidth = param.get("VIDEO_WIDTH") as Int
            videoBean?.videoHeight = param.get("VIDEO_HEIGHT") as Int
        }
    }

    override fun onVisible() {
        super.onVisible()
        // The user's own list resumes whenever shown; other lists resume only when the home and
        // main tabs are both at index 0 and the host is MainActivity.
        if (is_mine) {
            playShortVideoView?.onResume()
            mVodPlayer?.resume()
            LiveEventBus.get<Any>("hide_play_icon").post(mCurrentPosition)
        } else {
            if (HomeFra.currentPosition == 0 && MainActivity.currentPosition == 0
                && act is MainActivity
            ) {
                playShortVideoView?.onResume()
                mVodPlayer?.resume()
                LiveEventBus.get<Any>("hide_play_icon").post(mCurrentPosition)
            }
        }
        // Redraws the task bar as after a page switch.
        changeVideoTask(1)
    }

    override fun onInvisible() {
        super.onInvisible()
        playShortVideoView?.onPause()
        mVodPlayer?.pause()

    }


    /**
     * 加载信息流广告
     */
    private fun loadExpressDrawNativeAd() {
        // Loads only when no cached ads remain.
        if (adList.size > 0) return
        mTTAdNative?.loadExpressDrawFeedAd(adDrawSlot, object : TTAdNative.NativeExpressAdListener {
            override fun onError(code: Int, message: String) {
                YLog.d("code:$code,message:$message")
            }

            override fun onNativeExpressAdLoad(ads: List<TTNativeExpressAd>) {
                YLog.d("success")
                if (ads.isEmpty()) {
                    YLog.d("ad is null")
                    return
                }
                // Each ad is rendered and wrapped in a ShortVideoBean; instantiateItem then adds
                // its express view as a pager page.
                for (ad in ads) {
                    YLog.d(ad)
                    ad.setVideoAdListener(object : TTNativeExpressAd.ExpressVideoAdListener {
                        override fun onVideoLoad() {
                        }

                        override fun onVideoError(errorCode: Int, extraCode: Int) {
                        }

                        override fun onVideoAdStartPlay() {
                        }

                        override fun onVideoAdPaused() {
                        }

                        override fun onVideoAdContinuePlay() {
                        }

                        override fun onProgressUpdate(current: Long, duration: Long) {
                        }

                        override fun onVideoAdComplete() {
                        }

                        override fun onClickRetry() {
                        }
                    })
                    ad.setCanInterruptVideoPlay(true)
                    ad.setExpressInteractionListener(object : TTNativeExpressAd.ExpressAdInteractionListener {
                        override fun onAdClicked(view: View?, type: Int) {
                        }

                        override fun onAdShow(view: View?, type: Int) {
                        }

                        override fun onRenderFail(view: View?, msg: String?, code: Int) {
                        }

                        override fun onRenderSuccess(view: View?, width: Float, height: Float) {
                        }
                    })
                    ad.render()
                    adList.add(ShortVideoBean(ad))
                }
            }
        })
    }

    /**
     * 已登录加载激励广告
     */
    private fun createRewardAd() {
        // The slot is built only for a signed-in user: the server's createAd data goes into it as
        // JSON media extra, together with the user id and vertical orientation.
        if (UserBiz.isLogin) {
            bindMain(liveApi.createAd(), this).normalSub({
                YLog.d("${it.data}")
                rewardMediaExtra = GsonUtil.toJson(it.data!!)
                adRewardSlot =
                    AdSlot.Builder().setCodeId(SDKKeyConfig.AD_REWARD).setUserID(UserBiz.userId)//用户id
                        .setMediaExtra(rewardMediaExtra).setOrientation(TTAdConstant.VERTICAL)//期望视频的播放方向
                        .build()
            })
        }
    }

    /**
     * 加载激励广告
     */
    private fun loadRewardAd() {
        // Loads a reward video with the slot from createRewardAd and shows it as soon as it has
        // loaded; the interaction callbacks are empty, so they leave the task state as it is.
        mTTAdNative?.loadRewardVideoAd(adRewardSlot,
            object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, msg: String?) {
                    YLog.d("rewardAd load error code:$code  msg:$msg")
                }

                override fun onRewardVideoAdLoad(adReward: TTRewardVideoAd?) {
                    adReward?.setRewardAdInteractionListener(object : TTRewardVideoAd.RewardAdInteractionListener {
                        override fun onAdShow() {
                        }

                        override fun onAdVideoBarClick() {
                        }

                        override fun onAdClose() {
                        }

                        override fun onVideoComplete() {
                        }

                        override fun onVideoError() {
                        }

                        override fun onRewardVerify(
                            rewardVerify: Boolean,
                            rewardAmount: Int,
                            rewardName: String?,
                            errorCode: Int,
                            errorMsg: String?
                        ) {
                        }

                        override fun onSkippedVideo() {
                        }
                    })
                    adReward?.showRewardVideoAd(act, TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test")
                }

                override fun onRewardVideoCached(adReward: TTRewardVideoAd?) {
                }

                override fun onRewardVideoCached() {
                    YLog.d("onRewardVideoCached")
                }
            }
        )
    }


    /**
     * Records the paused task state (type 3) before pausing the view and player; resume does the
     * reverse with type 1.
     */
    fun pause() {
        changeVideoTask(3)
        playShortVideoView?.onPause()
        mVodPlayer?.pause()
    }


    fun resume() {
        changeVideoTask(1)
        playShortVideoView?.onResume()
        mVodPlayer?.resume()
    }

    /**
     * 改变状态
     */
    internal fun changeVideoProgressUI(state: Int) {
        // Skips repeat writes of the same state. The early returns for unverified users or an
        // unset valid_Inscription do not record a state, so the first real state after unlocking
        // is still written.
        if (shownProgressState == state) return
        if (!UserBiz.isAuth) {
            cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "实名认证获得10金币奖励"
            return
        }
        if (!currentWatchBean.valid_Inscription) {
            cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "领任务 赚金币"
            return
        }
        when (state) {
            // States 0–4 are completed units: state 2 shows "还有3分钟的奖励" and the units as
            // current/total.
            0, 1, 2, 3, 4 -> {
                cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "还有${5 - state}分钟的奖励"
                cl_task?.findViewById<RTextView>(R.id.tv_task_progres)?.text =
                    "${LiveBiz.current_progress}/${currentWatchBean.total_progress}"
            }

            // State 5 also rebuilds the reward slot that the reward-ad stage uses.
            5 -> { //完成
                //是否完毕增加广告奖励
                cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "还剩3个激励视频您将完成今日任务"
                cl_task?.findViewById<RTextView>(R.id.tv_task_progres)?.text =
                    "${LiveBiz.current_progress}/${currentWatchBean.total_progress}"
                createRewardAd()
            }
            // 10 is used for a paused video and 11 for a video already played to its end.
            10 -> {
                cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "视频暂停没有进度哦~"
            }
            11 -> {
                cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "观看下一个视频，进度继续"
            }
        }
        shownProgressState = state
    }

    /**
     * 改变广告进度状态
     */
    internal fun changeRewardAdProgressUI(state: Int) {
        // Runs after the bar's next layout pass; for the ad stage the progress ring is drawn full
        // (60) and the unit text is hidden.
        cl_task?.post {
            tv_task_progres?.gone(true)
            video_progress_view?.play(60f)
            when (state) {
                0, 1, 2 -> {
                    // State 1, for example, reads "还剩2个激励视频您将完成今日任务".
                    cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "还剩${3 - state}个激励视频您将完成今日任务"
                }
                3 -> { //完成
                    cl_task?.findViewById<RTextView>(R.id.tv_task_sub)?.text = "今天的奖励收到啦"
                    cl_task?.findViewById<VideoProgressView>(R.id.video_progress_view)?.play(60f)
                    cl_task?.findViewById<RTextView>(R.id.tv_task_progres)?.gone(true)
                    //3秒后隐藏
                    cl_task?.postDelayed({
                        cl_task?.gone(true)
                    }, 3000)
                }
            }
        }
    }


    /**
     * 改变任务状态
     */
    private fun changeVideoTask(type: Int) {
        //首先改变进度相关
        //type 0等于视频初始化  1等于切换视频   2等于点击任务   3等于播放暂停
        when (type) {
            // Below 5 units, a switch or pause on a finished video shows 11, types 0 and 1 show
            // the unit count, and type 3 shows the paused text. From 5 units on, reward progress
            // is shown, capped at 3.
            0, 1, 3 -> {
                if (LiveBiz.current_progress < 5) {
                    if (type != 0 && LiveBiz.hasPlayEndSet.contains(currentVideoBean?.id)) {
                        changeVideoProgressUI(11)
                    } else {
                        if (type == 0) {
                            changeVideoProgressUI(LiveBiz.current_progress)
                        } else if (type == 1) {
                            changeVideoProgressUI(LiveBiz.current_progress)
                        } else {
                            changeVideoProgressUI(10)
                        }
                    }
                } else {
                    if (LiveBiz.current_reward_ad_progress < 3) {
                        changeRewardAdProgressUI(LiveBiz.current_reward_ad_progress)
                    } else {
                        changeRewardAdProgressUI(3)
                    }
                }
            }
            // A tap opens the H5 task page while units remain, then loads reward ads until 3 have
            // been watched, then shows a toast.
            2 -> {
                //点击任务  走H5页面  还是激励视频
                if (LiveBiz.current_progress < 5) {
                    CommonWebActivity.startAct(act, H5Url.BRAND_MARKET, false)
                } else {
                    if (LiveBiz.current_reward_ad_progress < 3) {
                        loadRewardAd()
                    } else {
                        showNormalToast("今日已获得所有奖励", 0, Gravity.CENTER)
                    }
                }
            }
        }
    }


    /**
     * 视频播放回调
     * @param current 播放到那一秒
     */
    private fun videoPlayerCallback(current: Float) {
        // Counts only for a signed-in, verified user, while the current player is playing, and for
        // a video not yet played to its end.
        if (UserBiz.isLogin && UserBiz.isAuth && mVodPlayer?.isPlaying == true && currentVideoBean != null && !LiveBiz.hasPlayEndSet.contains(
                currentVideoBean!!.id)
        ) {
            //登录且未完成每日任务
            if (LiveBiz.current_progress < 5 && currentWatchBean.valid_Inscription) {
                if (video_type == 1) {
                    //每一秒加1秒如果播放到了第60秒说明一分钟完成后面需要重新加1
                    //大于30秒的话就不计
                    if (current <= 30) {
                        // Only the first 30 s of a video count: ticks at 10 s and then 11 s, with
                        // countedProgressSecond at 10, add 1; ticks past 30 s add nothing.
                        val progressSecond = current - countedProgressSecond
                        if (progressSecond > 0) {
                            LiveBiz.currentProgressSecond =
                                min(LiveBiz.currentProgressSecond + progressSecond, 60f)
                            YLog.d(LiveBiz.currentProgressSecond)
                            video_progress_view.play(LiveBiz.currentProgressSecond)
                            countedProgressSecond = current
                        }
                    }
                    // Every 60 s makes one unit: 59.5 + 1 caps at 60, current_progress goes from 2
                    // to 3, the bar shows state 3 and the server is sent 3; the second counter
                    // then restarts at 0.
                    if (LiveBiz.currentProgressSecond >= 60f) {
                        LiveBiz.current_progress++
                        //调用更新任务状态
                        changeVideoProgressUI(LiveBiz.current_progress)
                        bindIo(liveApi.videoProgress(LiveBiz.current_progress), this).normalSub()
                        LiveBiz.currentProgressSecond = 0f
                    }
                }
            }
        }
    }


    /**
     * 广告播放回调
     * @param current 播放到那一秒
     */
    internal fun adPlayerCallback(current: Float) {
        //每一秒加1秒如果播放到了第60秒说明一分钟完成后面需要重新加1
        if (current <= 30) {
            // Same counting as videoPlayerCallback but without the sign-in, verification, tab or
            // played-to-end checks; it shares countedProgressSecond and
            // LiveBiz.currentProgressSecond with it.
            val progressSecond = current - countedProgressSecond
            if (progressSecond > 0) {
                YLog.d(progressSecond)
                LiveBiz.currentProgressSecond = min(LiveBiz.currentProgressSecond + progressSecond, 60f)
                video_progress_view.play(LiveBiz.currentProgressSecond)
                countedProgressSecond = current
            }
        }
        if (LiveBiz.currentProgressSecond >= 60f) {
            LiveBiz.current_progress++
            //调用更新任务状态
            changeVideoProgressUI(LiveBiz.current_progress)
            bindIo(liveApi.videoProgress(LiveBiz.current_progress), this).normalSub()
            LiveBiz.currentProgressSecond = 0f
        }
    }

    /**
     * Argument keys for the two factories; initView reads each one with a default.
     */
    companion object {
        private const val DATA = "data"
        private const val POSITION = "position"
        private const val VIDEO_TYPE = "video_type"
        private const val NO_TASK = "no_task"
        private const val DIA_TYPE = "dia_type"
        private const val PARENT_ID = "parent_id"
        private const val COMMENT_ID = "comment_id"
        private const val IS_MINE = "is_mine"

        @JvmStatic
        fun newInstance(position: Int = 0, video_type: Int) = VideoFra().apply {
            arguments = Bundle().apply {
                IntentUtil.fillBundleArguments(this, arrayOf<Pair<String, Any?>>(POSITION to position, VIDEO_TYPE to video_type))
            }
        }


        /**
         * @param data 需要加载显示数据的集合  可空
         *
         */
        @JvmStatic
        fun newInstance(
            data: List<ShortVideoBean>? = null,
            position: Int = 0,
            no_task: Boolean = true,
            dia_type: Int = 0,
            parent_id: Int? = 0,
            comment_id: Int? = 0,
            is_mine: Boolean? = false
        ) =
            VideoFra().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(
                        this,
                        arrayOf<Pair<String, Any?>>(
                            DATA to data,
                            POSITION to position,
                            NO_TASK to no_task,
                            DIA_TYPE to dia_type,
                            PARENT_ID to parent_id,
                            COMMENT_ID to comment_id,
                            IS_MINE to is_mine
                        )
                    )
                }
            }
    }


    /**
     * Pager adapter over dataList; findPlayerInfo maps either a pager index (through pos) or a
     * player back to its bean.
     */
    inner class PlayShortVideoAdapter(val list: MutableList<ShortVideoBean>) : PagerAdapter() {

        //根据viewpager的位置获取播放器和播放信息
        fun findPlayerInfo(position: Int): ShortVideoBean? {
            // Returns the first bean whose pos matches, or null, scanning the whole list.
            for ((index, videoBean) in list.withIndex()) {
                if (list[index].pos == position) {
                    return videoBean
                }
            }
            return null
        }

        fun findPlayerInfo(player: TXVodPlayer): ShortVideoBean? {
            for (videoBean in list) {
                if (videoBean.vodPlayer == player) {
                    return videoBean
                }
            }
            return null
        }

        /**
         * Ad items add their express view directly. Video items get a new view tagged and id'd
         * with the index, and a new looping player with autoplay off, started on play_url so it
         * prepares; the player and pos are stored on the bean.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            if (list[position].ad != null) {
                val expressAdView = list[position].ad?.expressAdView
                container.addView(expressAdView)
                return expressAdView!!
            } else {
                val playShortVideoView = PlayShortVideoView(container.context)
                playShortVideoView.tag = position
                val videoBean = list[position]
                playShortVideoView.init(videoBean, position, this@VideoFra)
                playShortVideoView.id = position
                val vodPlayer = TXVodPlayer(container.context)
                vodPlayer.apply {
                    isLoop = true
                    setAutoPlay(false)
                    setPlayerView(playShortVideoView.findViewById<TXCloudVideoView>(R.id.video_view))
                    setRenderMode(TXLiveConstants.RENDER_MODE_FULL_FILL_SCREEN)
                    setVodListener(this@VideoFra)
                    startPlay(videoBean.play_url)
                    setConfig(config)
                }
                videoBean.vodPlayer = vodPlayer
                videoBean.pos = position
                container.addView(playShortVideoView)
                return playShortVideoView
            }
        }

        override fun isViewFromObject(view: View, visibleObject: Any): Boolean {
            return view == visibleObject
        }

        //个数
        override fun getCount(): Int {
            return list.size
        }

        //销毁
        override fun destroyItem(container: ViewGroup, position: Int, visibleObject: Any) {
            // Stops the player of the bean at that index before its view is removed.
            val videoBean = findPlayerInfo(position)
            videoBean?.vodPlayer?.stopPlay(true)
            container.removeView(visibleObject as View)
        }

        override fun getItemPosition(obj: Any): Int {
            // POSITION_NONE makes each notifyDataSetChanged destroy and recreate every page, which
            // replaces their players.
            return POSITION_NONE
        }
    }


    val config by lazy {
        TXVodPlayConfig().apply {
            // One progress event per second, which the per-second watch counting above relies on.
            setProgressInterval(1000) //回调间隔
            setMaxPreloadSize(20)           //预加载20M
            setMaxCacheItems(50)            //最多缓存50个视频
        }
    }

    override fun onPause() {
        super.onPause()
        // The fragment pause goes through pause(), so the task bar also switches to the paused
        // state.
        pause()
    }

    override fun onDestroy() {
        super.onDestroy()
        playShortVideoView?.apply {
            onDestroy()
        }
        playShortVideoView = null
        // Stops every page's player, then clears the shared dataList, because the adapter holds
        // the same list instance.
        for (shortVideoBean in adapter.list) shortVideoBean.vodPlayer?.stopPlay(true)
        adapter.list.clear()
        mVodPlayer?.stopPlay(true)
        mVodPlayer = null
    }

    override fun initImmersionBar() {
        ImmersionBar.setStatusBarView(this, statusBarView)
    }

    /**
     * Shrinks the view's width from tvWidth to 0 over 300 ms, then calls gone(true) on it.
     */
    private fun dismiss(view: View, tvWidth: Int) {
        val va = ValueAnimator.ofInt(tvWidth, 0)
        va.addUpdateListener { animation ->
            val h = animation.animatedValue as Int
            val layoutParams = view.layoutParams
            layoutParams.width = h
            view.layoutParams = layoutParams
        }
        va.duration = 300
        va.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {
            }

            override fun onAnimationEnd(animation: Animator?) {
                view.gone(true)
            }

            override fun onAnimationCancel(animation: Animator?) {
            }

            override fun onAnimationStart(animation: Animator?) {
            }
        })
        va.start()
    }
}
