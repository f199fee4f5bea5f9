/*
 * Serializable watch-progress counters and flags for one video.
 */
package com.zalsaza.video.model

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ShortVideoWatch : Serializable {

    var total_inspire_progress = 0
    var inspire_progress = 0
    var is_complete = 0
    var current_progress = 0

    /**
     * Gson reads and writes this field under the JSON key "data".
     */
    @SerializedName("data")
    var watch_data = ""

    //是否有有效激励
    var valid_Inscription = false

    var total_progress: String = ""
}
