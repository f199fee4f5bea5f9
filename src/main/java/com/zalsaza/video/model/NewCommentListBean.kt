/*
 * Carries a comment page and its total count; each comment is a tree node holding users, likes and
 * nested replies.
 */
package com.zalsaza.video.model

import a.tlib.base.IRVListBean
import com.chad.library.adapter.base.entity.node.BaseNode

class NewCommentListBean {
    var list: List<NewCommentBean> = arrayListOf()
    var comment_count = 0

    /**
     * Being inner, each comment holds a reference to its enclosing list object and needs one to be
     * created.
     */
    inner class NewCommentBean : BaseNode(), IRVListBean {
        var id = 0
        var video_id = ""
        var parent_id = 0
        var first_level_id = ""
        var user_id = ""
        var to_user_id = ""
        var at_user_id = ""
        var content = ""
        var status = ""
        var is_show = ""
        var create_time = 0L

        var appraiser: UserBean? = null          // 评论人
        var evaluatedPerson: UserBean? = null   // 被评论人
        var at_person: List<UserBean>? = null    // 被@人

        var like_num = 0
        var is_like = 0
        var comment_num = 0
        var is_author = 0

        /**
         * Null until replies are set, so the node starts with no children.
         */
        override var childNode: MutableList<BaseNode>? = null
    }
}
