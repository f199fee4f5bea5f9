/*
 * Counts come from liveApi.fastMsgCount on each onVisible and on every "refresh_msg_count" event,
 * and only for a logged-in user. Each load replaces count and writes its five numbers to the
 * badges through IMBiz.handlerMsgCount. Row clicks read count at tap time, so they pass the
 * current unread number to MessageDetailAct.
 */
package com.zalsaza.video.ui.message.fra

import a.tlib.base.BaseFragment
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.widget.TextView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.IMBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.ui.message.act.MessageDetailAct
import com.zalsaza.video.ui.message.act.SystemMessageAct

/**
 * 消息: the unread counts of each kind of message; a row opens that kind's list.
 */
class MessageFra : BaseFragment() {

    companion object {
        @JvmStatic
        fun newInstance() = MessageFra()
    }

    /**
     * Unread counts: comments (branch 10), likes (11), @ (12), follows (14) and system messages.
     */
    class MessageCountBean {
        var comment = 0
        var like = 0
        var at = 0
        var follow = 0
        var system = 0
    }

    /**
     * Starts at zeros, so a tap before any load passes "0".
     */
    private var count = MessageCountBean()

    override fun getLayoutId() = R.layout.fra_message

    override fun initView() {
        // These branch codes must match the cases in countOf. Code 14 has no case of its own and
        // is reached through the else.
        val rows = mapOf(R.id.ll_comment to 10, R.id.ll_like to 11, R.id.ll_at to 12, R.id.ll_follow to 14)
        rows.forEach { (id, branch) ->
            requireView().findViewById<TextView>(id).setSingClick {
                // After a load with like = 3, tapping the like row passes "3".
                MessageDetailAct.start(act, branch, countOf(branch).toString())
            }
        }
        // System messages open with 0, and no count is passed.
        requireView().findViewById<TextView>(R.id.ll_system).setSingClick { SystemMessageAct.start(act, 0) }
        LiveEventBus.get<Any>("refresh_msg_count").observe(this) { loadCount() }
    }

    override fun onVisible() {
        super.onVisible()
        loadCount()
    }

    private fun countOf(branch: Int) = when (branch) {
        10 -> count.comment
        11 -> count.like
        12 -> count.at
        else -> count.follow
    }

    private fun loadCount() {
        if (UserBiz.notLogin) return
        liveApi.fastMsgCount().bindMain(this).normalSub {
            // A null data resets every count to 0 rather than keeping the last numbers.
            count = it.data ?: MessageCountBean()
            val view = requireView()
            IMBiz.handlerMsgCount(view.findViewById(R.id.tv_comment_count), count.comment)
            IMBiz.handlerMsgCount(view.findViewById(R.id.tv_like_count), count.like)
            IMBiz.handlerMsgCount(view.findViewById(R.id.tv_at_count), count.at)
            IMBiz.handlerMsgCount(view.findViewById(R.id.tv_follow_count), count.follow)
            IMBiz.handlerMsgCount(view.findViewById(R.id.tv_system_count), count.system)
        }
    }
}
