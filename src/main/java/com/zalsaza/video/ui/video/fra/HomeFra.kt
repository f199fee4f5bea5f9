package com.zalsaza.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.setPageSelectLis
import a.tlib.utils.setSingClick
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.ui.message.fra.MessageFra
import com.zalsaza.video.ui.user.fra.MarketFra
import com.zalsaza.video.ui.user.fra.MineFra
import com.zalsaza.video.ui.video.act.EditShortVideoAct

/**
 * MainActivity's first page: the app's tabs (feed, mall, messages, me) and the publish button.
 */
class HomeFra : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = HomeFra()

        /**
         * The tab showing; 0 is the feed, where playback may resume.
         */
        var currentPosition = 0
    }

    /**
     * The order must match titleList, and index 0 must stay the feed, because currentPosition and
     * VIDEO_PLAY_STATUS treat 0 as the feed.
     */
    private val fraList = mutableListOf(AllVideoFra.newInstance(), MarketFra.newInstance(), MessageFra.newInstance(), MineFra.newInstance())

    private val titleList = arrayOf("首页", "商城", "消息", "我")

    override fun getLayoutId() = R.layout.fra_home

    override fun initView() {
        val vp = requireView().findViewById<ViewPager>(R.id.vp_home)
        vp.adapter = object : FragmentPageAdapter(childFragmentManager, fraList) {
            // A tab's view is made when the tab is first near and then kept: the tabs are made once.
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {}
        }
        requireView().findViewById<SlidingTabLayout>(R.id.tl_home).setViewPager(vp, titleList)
        vp.setPageSelectLis {
            // This is set before posting, so anything reading currentPosition on the event sees
            // the new tab.
            currentPosition = it
            // Posts 0 when the feed tab is selected and 1 for any other tab.
            LiveEventBus.get<Any>("VIDEO_PLAY_STATUS").post(if (it == 0) 0 else 1)
        }
        requireView().findViewById<View>(R.id.tv_post).setSingClick {
            // Publishing needs a signed-in user; anyone else is sent to sign-in instead.
            if (UserBiz.notLogin) OneLoginBiz.start(act) else EditShortVideoAct.start(act)
        }
    }
}
