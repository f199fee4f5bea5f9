/*
 * Serializable share payload for a video: author, titles, content, web and QR code URLs, cover and
 * mini-app target. Only share_type defaults to null.
 */
package com.zalsaza.video.model

import java.io.Serializable

class ShortVideoShareBean : Serializable {
    
    /**
     * content :
     * title :
     * mini_app_id :
     * web_url :
     * mini_app_path :
     * qrcode_url :
     */

    var share_type: Map<String, String>? = null
    var author_nick_name = ""
    var author_head_img = ""
    var title = ""
    var sub_title = ""
    var content = ""
    var web_url = ""
    var cover_img = ""
    var nick_name = ""
    var qrcode_url = ""
    var mini_app_id = ""
    var mini_app_path = ""
}
