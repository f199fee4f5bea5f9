package com.zalsaza.video.model

/**
 * The recharge amounts and the agreement links.
 */
class GiftAmountListBean {
    /**
     * Both stay null when the server omits them, so readers must allow for that.
     */
    var list: List<GiftListBean>? = null
    var link: GiftLinkBean? = null
}
