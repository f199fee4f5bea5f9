/*
 * Two-tab pager. Each tab is a MyTokenChildFra, with type 0 for the first page and type 1 for the
 * second, and the tab strip is linked to the pager.
 */
package com.zalsaza.video.ui.token.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import androidx.fragment.app.Fragment
import com.zalsaza.video.R
import kotlinx.android.synthetic.main.fra_my_token.*

class MyTokenFra : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance(): MyTokenFra {
            return MyTokenFra()
        }
    }

    private var layoutId: Int = R.layout.fra_my_token

    override fun getLayoutId() = layoutId

    override fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    override fun initView() {
        var list= mutableListOf<Fragment>()
        list.add( MyTokenChildFra.newInstance(0))
        list.add( MyTokenChildFra.newInstance(1))
        // childFragmentManager is used because the pages are nested inside this fragment.
        vp.adapter=FragmentPageAdapter(childFragmentManager,list)
        // The title array is matched to the pages by position, so it must stay in the same order
        // as list.
        tl.setViewPager(vp, arrayOf("正在进行", "已过期"))
    }
}
