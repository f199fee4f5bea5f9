package com.zalsaza.video.model

import java.io.Serializable

/**
 * A newer version than the app's; forced_upgrade == 1 means it cannot be skipped.
 */
class CheckVersionBean : Serializable {
    var version = ""
    var content = ""
    /**
     * Any value other than 1 means the update can be skipped.
     */
    var forced_upgrade = 0
    var download_url = ""
}
