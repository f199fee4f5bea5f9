/*
 * A three-page onboarding screen built on an XBanner pager of bundled drawables. Tapping the first
 * or second page scrolls to the next one, and tapping the last page hands off to MainActivity. An
 * image loader draws each page from its drawable, and a page listener records the selected index
 * in the position field. Other screens open it through the static start helper.
 */
package com.zalsaza.video.ui.main

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import android.app.Activity
import android.widget.ImageView
import androidx.viewpager.widget.ViewPager
import com.gyf.immersionbar.ImmersionBar
import com.stx.xhb.androidx.XBanner
import com.stx.xhb.androidx.entity.LocalImageInfo
import com.zalsaza.video.R

class GuideAct : BaseActivity() {
    private var position: Int = 0
    override fun getLayoutId() = R.layout.act_guide_info

    override fun initView() {
        ImmersionBar.with(this)
            .navigationBarColor(R.color.transparent)
            .init()
        // Insertion order sets page order, so ic_guide_one is page 0 and ic_guide_three is page 2.
        val localImageList = ArrayList<LocalImageInfo>()
        localImageList.add(LocalImageInfo(R.drawable.ic_guide_one))
        localImageList.add(LocalImageInfo(R.drawable.ic_guide_two))
        localImageList.add(LocalImageInfo(R.drawable.ic_guide_three))

        findViewById<XBanner>(R.id.xbanner).setBannerData(localImageList)

        // The lambda's position parameter is the tapped page and shadows the field; e.g. a tap on
        // page 1 moves with animation to page 2, and a tap on page 2 calls
        // MainActivity.startClean.
        findViewById<XBanner>(R.id.xbanner).setOnItemClickListener { banner, _, _, position ->
            when (position) {
                0, 1 -> {
                    findViewById<XBanner>(R.id.xbanner).setBannerCurrentItem(position + 1, true)
                }
                2 -> {
                    MainActivity.startClean(act)
                }
            }
        }
        findViewById<XBanner>(R.id.xbanner).loadImage { banner, model, view, position ->
            val imageView = view as ImageView
            // The model is the LocalImageInfo built above, and its getXBannerUrl value is passed
            // to setImageResource as the drawable resource id.
            imageView.setImageResource(((model as LocalImageInfo).getXBannerUrl()))
        }

        findViewById<XBanner>(R.id.xbanner).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
                // Qualified with this@GuideAct because the parameter of the same name shadows the
                // field.
                this@GuideAct.position = position
            }

        })

    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    GuideAct::class.java
                )
            )
        }
    }
}
