package com.zalsaza.video.model

import com.chad.library.adapter.base.entity.node.BaseNode
import java.io.Serializable

/**
 * A page of comments; each parent holds its replies in child.list, which the node adapter shows
 * as its child nodes.
 */
class CommentBean : Serializable {
    /**
     * The list is null when the response carries none.
     */
    var list: List<Comment>? = null

    class Comment : BaseNode(), Serializable {
        var id = 0
        var parent_id = 0
        var content = ""
        var status = 0
        var user_headimg: String? = null
        var user_name = ""
        var time = ""
        /**
         * Replies default to an empty Child, so a comment without replies has no child nodes.
         */
        var child = Child()

        @Suppress("UNCHECKED_CAST")
        override val childNode: MutableList<BaseNode>
            get() = child.list as MutableList<BaseNode>
    }

    class Child : Serializable {
        var comment_count = 0
        var list: MutableList<Comment> = mutableListOf() // typed so Gson can make the replies
    }
}
