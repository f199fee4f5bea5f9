/*
 * Flags for which sharing channels are enabled, all off by default.
 */
package com.zalsaza.video.model

import java.io.Serializable

class ShareType : Serializable {
    var wechat_friends = false
    var wechat_moments = false
    var mini_program = false
    var mini_program_picture = false
}
