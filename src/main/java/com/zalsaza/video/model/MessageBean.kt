/*
 * A single message list item whose fields start empty, zero or false, with a nested comment bean
 * for push extras.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean
import java.io.Serializable

class MessageBean : Serializable, IRVListBean {
    var push_id = ""
    var push_title = ""
    var push_content = ""
    var push_extras_name = ""
    /**
     * Starts as a fresh empty CommentBean rather than null.
     */
    var push_extras_value = CommentBean()
    var push_type = ""
    var image = ""
    var nick_name = ""
    var head_img = ""
    var content = ""
    var video_cover = ""
    var video_id = ""
    var tips = ""
    /**
     * time is a Long starting at 0, while read_time is a String.
     */
    var time: Long = 0
    var read_time = ""
    var parent_id = ""
    var user_id = ""
    var unread_count = 0
    var branch_name = ""
    var type_name = ""
    var comment_id = 0
    var level_one_fist_id = 0
    var branch = 0
    var is_read = 0
    var is_open = false
    var is_follow = 0
    var other_is_follow = 0

    class CommentBean : Serializable {
        var content = ""
        var user_id = 0
        var comment_id = 0
        var video_id = ""
    }

}
