/*
 * Hosts two VideoFra pages in a ViewPager bound to a sliding tab bar that opens on the second tab,
 * plus a search button. The second page starts loading its data during setup. The first page waits
 * until it is first selected. On each page switch, the listener lets the main pager swipe only on
 * the second page, resumes the selected page and pauses the other. An event-bus message reloads
 * the first page.
 */
package com.zalsaza.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.setPageSelectLis
import a.tlib.utils.setSingClick
import android.view.View
import androidx.lifecycle.Observer
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.ui.main.MainActivity
import com.zalsaza.video.ui.video.act.SearchAct
import com.zalsaza.video.widget.MainViewPager
import kotlin.jvm.JvmStatic

/**
 * 所有视频
 */
class AllVideoFra: BaseFragment() {

    /**
     * Index 0 holds the video_type 2 page and index 1 the video_type 1 page; the page listener
     * casts by these fixed indices.
     */
    private val fraList = mutableListOf<BaseFragment>()

    private val titleList = arrayOf("关注", "推荐")

    override fun getLayoutId() = R.layout.fra_all_video

    override fun initView() {
        fraList.add(VideoFra.newInstance(video_type = 2))
        fraList.add(VideoFra.newInstance(video_type = 1))

        // The index-1 page is the one shown first, so its data starts loading before it is
        // attached.
        if (!fraList[1].isAdded) (fraList[1] as VideoFra).loadVideoData()

        requireView().findViewById<ViewPager>(R.id.vp_video).apply {
            // ViewPager treats limits below 1 as 1, so the neighbouring page is still kept.
            offscreenPageLimit = 0
            adapter = FragmentPageAdapter(childFragmentManager, fraList)
        }

        requireView().findViewById<SlidingTabLayout>(R.id.tl).apply { setViewPager(requireView().findViewById<ViewPager>(R.id.vp_video), titleList) }
        // The page listener is attached after this, so this initial switch runs none of its pause
        // or resume logic.
        requireView().findViewById<SlidingTabLayout>(R.id.tl).apply { currentTab = 1 }

        requireView().findViewById<ViewPager>(R.id.vp_video).setPageSelectLis {
            //仅在推荐页允许主ViewPager滑动
            (act as MainActivity).findViewById<MainViewPager>(R.id.vp_main).isScroll = it == 1

            //未添加时跳过，否则会出现playerView为null的情况
            if(it == 0 && !fraList[0].isAdded) return@setPageSelectLis
            if(it == 1 && !fraList[1].isAdded) return@setPageSelectLis

            when(it) {
                0 -> {
                    // The first visit to page 0 loads its data; later visits resume it and pause
                    // page 1.
                    if(isFirstLoad) {
                        (fraList[0] as VideoFra).loadVideoData()
                        isFirstLoad = false
                    } else {
                        (fraList[0] as VideoFra).resume()
                        (fraList[1] as VideoFra).pause()
                    }
                }
                1 -> {
                    (fraList[1] as VideoFra).resume()
                    (fraList[0] as VideoFra).pause()
                }
            }

        }

        requireView().findViewById<View>(R.id.iv_search).setSingClick { SearchAct.start(act) }

        // The observer is bound to this fragment's lifecycle; each event reloads page 0's data.
        LiveEventBus.get<Any>("load_follow_user_video").observe(this, Observer {
            (fraList[0] as VideoFra).loadVideoData()
        })
    }

    /**
     * Stays true until page 0 is first selected while attached.
     */
    private var isFirstLoad = true


    override fun initImmersionBar() {
        ImmersionBar.setStatusBarView(this, statusBarView)
        ImmersionBar.with(this).statusBarColor(R.color.transparent).statusBarDarkFont(false).init()
    }

    companion object {
        @JvmStatic
        fun newInstance() : AllVideoFra {
            return AllVideoFra()
        }
    }

}
