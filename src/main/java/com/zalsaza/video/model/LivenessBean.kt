/*
 * Holds one page of liveness change records with the same navigation fields as the gold page, plus
 * a summary split into base and extra liveness. Every field starts as an empty string or an empty
 * list.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean
import java.io.Serializable

class LivenessBean : Serializable {
    var current_page: String = ""
    var data: MutableList<LivenessRecord> = mutableListOf()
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
     * Old, new and change amounts are separate strings, and nothing here checks them against each
     * other.
     */
    class LivenessRecord : IRVListBean, Serializable {
        var id = ""
        var user_id = ""
        var old_liveness = ""
        var new_liveness = ""
        var change_liveness = ""
        var status = ""
        var type = ""
        var liveness_type = ""
        var remark = ""
        var created_at = ""
        var updated_at = ""
    }

    class LivenessDetail : Serializable {
        var base_liveness: String = ""
        var extra_liveness = ""
    }
}
