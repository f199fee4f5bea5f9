/*
 * Gathers the text, images, links and mini-program details for sharing one item, plus which share
 * targets apply.
 */
package com.zalsaza.video.model

import java.io.Serializable

class ShareBean: Serializable {
    var cover_img = ""
    var title = ""
    var sub_title = ""
    var web_url = ""
    var mini_app_path = ""
    var mini_app_id = ""
    var ic_zalsaza_logo = ""
    var qrcode_url = ""
    var content = ""
    var nick_name = ""

    var share_type = ShareType()
}
