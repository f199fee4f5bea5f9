/*
 * Holds one page of gold balance change records with its page navigation fields, plus a separate
 * summary type for balance totals. Every field is a String that starts empty, so page numbers and
 * amounts must be parsed before any arithmetic.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean
import java.io.Serializable

class GoldBean : Serializable {
    var current_page: String = ""
    /**
     * Starts as an empty mutable list, so a page with no records begins with an empty list rather
     * than null.
     */
    var data: MutableList<GoldRecord> = mutableListOf()
    var first_page_url: String = ""
    var from: String = ""
    var last_page: String = ""
    var last_page_url: String = ""
    var next_page_url: String = ""
    var path: String = ""
    var per_page: String = ""
    var prev_page_url: String = ""
    var to: String = ""
    var total: String = ""

    /**
     * One balance change, typed as an IRVListBean and Serializable so a whole page of records can
     * be serialized together.
     */
    class GoldRecord : IRVListBean, Serializable {
        var inscription_id = ""
        var user_inscription_id = ""
        var user_id = ""
        var old_gold = ""
        var new_gold = ""
        var change_gold = ""
        var status = ""
        var type = ""
        var liveness_type = ""
        var remark = ""
        var created_at = ""
        var updated_at = ""
    }

    class GoldDetail : Serializable {
        var over_hundred_gold: String = ""
        var less_hundred_gold = ""
        var today_gold = ""
        var gold: String = ""
        var frozen_gold = ""
        var month_gold: String = ""
        var total_gold = ""
    }
}
