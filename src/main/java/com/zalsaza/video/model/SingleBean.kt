/*
 * List item with an expiry flag, content text, sign, file name and a nested shop live status.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean

class SingleBean : IRVListBean {

    /**
     * go_shop_live : {"is_live":false,"live_id":""}
     * is_expired : true
     * content : 商家已注销，仅消耗积分
     */

    var go_shop_live: GoShopLive = GoShopLive()
    var is_expired = false
    var content: String = ""
    var sign: String = ""
    var file_name: String = ""

    /**
     * Shop live flag and live id, which start as false and empty.
     */
    class GoShopLive {
        /**
         * is_live : false
         * live_id :
         */

        var is_live = false
        var live_id: String = ""
    }
}
