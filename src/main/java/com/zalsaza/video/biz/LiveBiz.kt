package com.zalsaza.video.biz

import a.tlib.utils.SPUtil

import com.bytedance.sdk.openadsdk.TTNativeExpressAd
import com.chad.library.adapter.base.entity.node.BaseNode
import com.zalsaza.video.model.NewCommentListBean
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.model.ShortVideoShareBean
import com.zalsaza.video.model.UserBean

object LiveBiz {

  var currentProgressSecond = 0f
  var current_progress = 0
  var current_reward_ad_progress = 1

  @JvmStatic
  fun getLookShortVideoNo(cont: Int): String {
    // Counts above 10000 are shown in units of 10000 with one decimal, so 12345 shows "1.2w";
    // exactly 10000 stays "10000".
    return if (cont > 10000) {
      val count = cont / 10000.0
      "${String.format("%.1f",
        count)}w"
    } else {
      cont.toString()
    }
  }

  var cacheVideoId = ""
  @JvmField
  var cacheVideoComment: MutableList<BaseNode> = ArrayList()
  @JvmField
  var cacheVideoParentComment: MutableList<NewCommentListBean.NewCommentBean> = ArrayList()
  @JvmField
  var cacheVideoBean: ShortVideoBean? = null
  @JvmField
  var videoUserInfo: UserBean? = null
  @JvmField
  var cacheVideoCommentCount = 0
  @JvmField
  var videoId = ""
  @JvmField
  var isEdit = false
  @JvmField
  var cacheVideoShareBean: ShortVideoShareBean? = null
  /**
   * Stored through SPUtil, and clearVideoInfo does not reset it.
   */
  var videoUserId: String by SPUtil("", "")

  //只能进行一次播放的计数，调用 clearVideoInfo 时清空
  var hasPlaySet = HashSet<String>()

  //只能进行一次播放的计数，调用 clearVideoInfo 时清空
  var hasPlayEndSet = HashSet<String>()

  //已播放过的广告，调用 clearVideoInfo 时清空
  var hasPlayAdSet = HashSet<TTNativeExpressAd>()

  /**
   * Resets only the progress counters and the play-once sets; cached comments, beans and ids are
   * kept.
   */
  @JvmStatic
  fun clearVideoInfo() {
    current_progress = 0
    currentProgressSecond = 0f
    current_reward_ad_progress = 0
    hasPlayEndSet.clear()
    hasPlaySet.clear()
    hasPlayAdSet.clear()
  }
}
