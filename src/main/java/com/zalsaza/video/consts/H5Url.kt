package com.zalsaza.video.consts

import com.zalsaza.video.api.HostConfig
import com.zalsaza.video.biz.UserBiz

/**
 * The app's web pages, on the host that HostConfig's setting names. A page whose URL holds
 * "NeedToken" gets the user's token appended by CommonWebActivity; the mall, which MarketFra loads
 * as it is, carries it already.
 */
object H5Url {
    private val h5: String
        get() = HostConfig.newHost.trimEnd('/') + "/h5"

    val USER_AGREEMENT get() = "$h5/agreement"
    val USER_PRIVACY get() = "$h5/privacy"
    val GOLD_REWARD get() = "$h5/gold_reward?NeedToken=1"
    val EXCHANGE get() = "$h5/exchange?NeedToken=1"
    val RULES get() = "$h5/rules"
    val BRAND_MARKET get() = "$h5/brand_market?NeedToken=1"
    /**
     * Each URL is a getter, so the current host and token are used every time it is read.
     */
    val MALL get() = "$h5/mall?NeedToken=1&token=${UserBiz.token}"
    val ORDER_STATUS get() = "$h5/order_status"
    val REPORT_URL get() = "$h5/report?NeedToken=1"
}
