/*
 * Describes one received gift record, with its amounts and fees as strings, plus the gift it
 * refers to; both types are Serializable, so the whole record can be passed along.
 */
package com.zalsaza.video.model

import java.io.Serializable

class ReceiveGiftBean : Serializable {
    var id = ""
    var user_id = ""
    var video_id = ""
    var owner_id = ""
    var ingots = ""
    var total_fee = ""
    var withdraw_fee = ""
    var handling_fee = ""
    var rank_id = ""
    var gift_id = ""
    var gift_num = ""
    var is_withdraw = ""
    var withdraw_time = ""
    var status = ""
    var create_time = ""
    var update_time = ""

    /**
     * Starts as an empty Gift rather than null.
     */
    var gift = Gift()

    class Gift : Serializable {
        var id = ""
        var name = ""
        var cover = ""
        var ingots = ""
        var amount = ""
        var sort = ""
        var is_show = ""
        var is_delete = ""
        var create_time = ""
        var update_time = ""
    }
}
