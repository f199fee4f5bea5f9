/*
 * Hosts two tabs of the user's own videos, pending review (type 4) and rejected (type 5), in a
 * ViewPager tied to the tab layout. Lists load when their page is selected, and the first page
 * loads after a 300 ms delay.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.setPageSelectLis

import com.zalsaza.video.R
import kotlinx.android.synthetic.main.fra_video_upload.*

/**
 * 我上传的 视频
 */
class VideoUploadFra : BaseFragment() {
    override fun getLayoutId() = R.layout.fra_video_upload

    companion object {
        @JvmStatic
        fun newInstance() = VideoUploadFra()
    }

    override fun initView() {
        val titles = arrayOf("审核中", "未通过")
        val fraList = ArrayList<MineChildFra>()
        fraList.add(MineChildFra.newInstance(4,true))
        fraList.add(MineChildFra.newInstance(5,true))
        vp.setAdapter(FragmentPageAdapter(childFragmentManager, fraList))
        vp.setPageSelectLis {
            // The isAdded check skips a page whose fragment is not attached yet.
            if (fraList[it].isAdded) fraList[it].loadListData()
        }
        vp.postDelayed({
            if (fraList[0].isAdded) fraList[0].loadListData()
        }, 300)
        tl.setViewPager(vp, titles)
    }
}
