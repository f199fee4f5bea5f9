/*
 * Shows search results as three child pages in a ViewPager linked to a sliding tab strip, where
 * pages 0 and 1 are list fragments and page 2 is a video list. initView builds the pages and must
 * run before loadData, which does nothing while the page list is empty. Pages already added reload
 * through loadData, and pages not yet added load when selected.
 */
package com.zalsaza.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.setPageSelectLis
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.flyco.tablayout.SlidingTabLayout
import com.zalsaza.video.R

/**
 * description ：搜索结果展示Fra
 */
class SearchResultFra : BaseFragment() {
    override fun getLayoutId() = R.layout.fra_search_result
    /**
     * Filled only in initView, and its order must match titleList and the index branches below.
     */
    private val fraList = ArrayList<Fragment>()
    private val titleList = arrayOf("综合", "用户", "视频")

    companion object {
        @JvmStatic
        fun newInstance(): SearchResultFra {
            return SearchResultFra()
        }
    }

    override fun initView() {
        // Pages 0 and 1 share one class and differ only in the argument passed.
        fraList.add(SearchResultListFra.newInstance(6))
        fraList.add(SearchResultListFra.newInstance(4))
        fraList.add(SearchResultVideoListFra.newInstance(5))
        requireView().findViewById<ViewPager>(R.id.vp_search).adapter =
            FragmentPageAdapter(childFragmentManager, fraList)
        requireView().findViewById<ViewPager>(R.id.vp_search).setPageSelectLis {
            //选中的页面尚未添加时加载其数据 (a page with no view yet loads once the pager adds it)
            if (!fraList[it].isAdded) {
                // The casts rely on the order set in initView, so reordering pages would throw
                // ClassCastException.
                when (it) {
                    0, 1 -> {
                        (fraList[it] as SearchResultListFra).loadDataList()
                    }
                    2 -> {
                        (fraList[it] as SearchResultVideoListFra).loadListData()
                    }
                }
            }
        }
        requireView().findViewById<SlidingTabLayout>(R.id.tl)
            .setViewPager(requireView().findViewById<ViewPager>(R.id.vp_search), titleList)
        requireView().findViewById<SlidingTabLayout>(R.id.tl).currentTab = 0
    }

    /**
     * 开始懒加载
     */
    fun loadData() {
        if (fraList.size > 0) {
            for (index in 0 until fraList.size) {
                // Only added pages load here. For example, if only page 0 is added, only it
                // reloads, and the others load through the pager listener when selected.
                if (fraList[index].isAdded) {
                    when (index) {
                        0, 1 -> {
                            (fraList[index] as SearchResultListFra).loadDataList()
                        }
                        2 -> {
                            (fraList[index] as SearchResultVideoListFra).loadListData()
                        }
                    }
                }
            }
        }
    }
}
