package com.zalsaza.video.model

/**
 * The two agreement links of the recharge popup.
 */
class GiftLinkBean {
    /**
     * Either link is null when the server omits it.
     */
    var one: String? = null
    var two: String? = null
}
