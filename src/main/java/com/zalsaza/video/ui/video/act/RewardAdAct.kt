/*
 * Opens a reward video ad on its own screen: when the view is set up, it asks the ByteDance ad SDK
 * to load a vertical reward video for the configured slot. It shows the ad over this activity as
 * soon as the ad object arrives. Load errors are only logged.
 */
package com.zalsaza.video.ui.video.act

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import android.app.Activity
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConstant
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTRewardVideoAd
import com.zalsaza.video.R
import com.zalsaza.video.consts.SDKKeyConfig

class RewardAdAct : BaseActivity() {
    private val layoutId = R.layout.act_reward_ad
    override fun getLayoutId(): Int = layoutId

    /**
     * Set to true by the no-argument cached callback.
     */
    private var mIsLoaded: Boolean = false

    override fun initView() {
        TTAdSdk.getAdManager().createAdNative(this).loadRewardVideoAd(
            AdSlot.Builder().setCodeId(SDKKeyConfig.AD_REWARD)
                .setUserID("tag123").setOrientation(
                    TTAdConstant.VERTICAL
                ).build(), object : TTAdNative.RewardVideoAdListener {
                override fun onError(code: Int, msg: String?) {
                    YLog.d("rewardAd load error code:" + code + "  msg:" + msg)
                }

                override fun onRewardVideoCached() {
                    mIsLoaded = true

                    YLog.d("onRewardVideoCached")
                }

                // Shows the ad as soon as it loads, without waiting for caching, under a custom
                // scene name; a null ad shows nothing.
                override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
                    ad?.showRewardVideoAd(
                        this@RewardAdAct,
                        TTAdConstant.RitScenes.CUSTOMIZE_SCENES, "scenes_test"
                    )
                }

                override fun onRewardVideoCached(ad: TTRewardVideoAd?) {
                }
            }
        )
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, RewardAdAct::class.java))
        }
    }
}
