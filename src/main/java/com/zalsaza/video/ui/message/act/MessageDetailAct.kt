/*
 * Shows one category of notification messages, chosen by the integer branch passed in the intent,
 * and loads them in pages of ten from liveApi.fastMsgList into an accumulating list that
 * MessageAdapter displays. The title shows the category label plus the unread count passed in, and
 * that count drops when an unread row is reported read through readSingleMsg. Tapping a row opens
 * the related video for branches 10, 11 and 12, or the sender's profile for branch 14, which also
 * has follow and unfollow buttons that update the bean and the row's views. Refresh resets the
 * page to 1 and clears the list before loading, while load-more reuses the current page number,
 * which loadListData advances after each response.
 */
package com.zalsaza.video.ui.message.act

import a.tlib.base.BaseRVAct
import a.tlib.base.MyViewHolder
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.gone
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.showNormalToast
import android.app.Activity
import android.view.Gravity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.model.MessageBean
import com.zalsaza.video.ui.user.act.MineOtherAct
import com.zalsaza.video.ui.video.act.VideoAct
import com.zalsaza.video.util.goodsCommonOptions
import com.zalsaza.video.util.userCommonOptions
import com.zalsaza.video.util.TimeAgeUtil
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration

class MessageDetailAct : BaseRVAct<MessageBean, MessageDetailAct.MessageAdapter>() {

    companion object {

        private const val BRANCH = "branch"
        private const val MSG_COUNT = "msg_count"

        @JvmStatic
        fun start(act: Activity, branch: Int, msg_count: String) {
            act.startActivity(IntentUtil.createIntent(act, MessageDetailAct::class.java, arrayOf(BRANCH to branch, MSG_COUNT to msg_count)))
        }
    }

    override fun getLayoutId() = R.layout.act_message_detail
    private var branch: Int = 0
    private var msg_count: String = ""
    /**
     * Holds every page loaded so far, in order; only the refresh listener clears it, and each load
     * passes it whole to adapter.setList.
     */
    val list: MutableList<MessageBean> = mutableListOf()
    override var adapter = MessageAdapter()
    /**
     * Starts from msg_count and counts down as unread rows are read; it stays 0 when msg_count is
     * empty.
     */
    var unread_count = 0

    override fun onViewInited() {
        branch = intent.getIntExtra(BRANCH, 0)
        msg_count = "${intent.getStringExtra(MSG_COUNT)}"

        // toInt throws on non-numeric text, so the extra must be digits or empty; for example "3"
        // gives unread_count 3 and the title "评论3" on branch 10.
        if (msg_count.isNotEmpty())
            unread_count = msg_count.toInt()

        // Any branch other than 10, 11, 12 or 14 sets no title here, and convert binds nothing for
        // its rows.
        when (branch) {
            10 -> setTitle("评论" + msg_count, 1)
            11 -> setTitle("点赞" + msg_count, 1)
            12 -> setTitle("@我" + msg_count, 1)
            14 -> setTitle("关注" + msg_count, 1)
        }
        rv.addItemDecoration(HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.c_e8e).size(3).margin(207, 6).build())
        rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv.adapter = adapter

        srl?.setEnableRefresh(true)
        srl?.setOnRefreshListener {
            // The page is reset before the list is cleared, so the reload requests page 1 and does
            // not append to stale rows.
            page = 1
            list.clear()
            loadListData()
        }
        srl?.setEnableLoadMore(true)
        // Load-more sends the current page, which already points past the last page received.
        srl?.setOnLoadMoreListener { loadListData() }
        setClick()
        loadListData()
    }

    private fun setClick() {

        adapter.setOnItemClickListener { _, v, position ->
            val bean = adapter.data[position]
            // 10=视频评论 11=点赞 12=@我的 14=关注
            when (branch) {
                // Branches 12 and 10 take the video id from bean.video_id, while branch 11 reads
                // it from push_extras_value.
                12, 10 -> {
                    // 视频详情
                    liveApi.shortVideoInfo(bean.video_id)
                            .bindMain(this)
                            .normalSub({ response ->
                                val shortVideoBean = response.data
                                shortVideoBean?.let {
                                    YLog.d("${bean.level_one_fist_id},${bean.comment_id}")
                                    // The fetched list opens at index 0, and the comment ids are
                                    // passed along so the video screen can target that comment.
                                    VideoAct.start(act, it.list, 0, parent_id = bean.level_one_fist_id, comment_id = bean.comment_id)
                                }
                            })
                }
                11 -> {
                    val id = bean.push_extras_value.video_id
                    liveApi.shortVideoInfo(id)
                            .bindMain(this)
                            .normalSub({ response ->
                                val shortVideoBean = response.data
                                shortVideoBean?.let {
                                    YLog.d("${bean.level_one_fist_id},${bean.comment_id}")
                                    // When both ids are 0, the video opens with no comment target;
                                    // otherwise it opens the same way as the comment branches.
                                    if(bean.level_one_fist_id==0 && bean.comment_id==0){
                                        VideoAct.start(act, it.list, 0)
                                    }else {
                                        VideoAct.start(
                                            act,
                                            it.list,
                                            0,
                                            parent_id = bean.level_one_fist_id,
                                            comment_id = bean.comment_id
                                        )
                                    }
                                }
                            })
                }
                14 -> {
                    // 关注我的
                    MineOtherAct.followChange = { userBean ->
                        // 同步该用户在列表中的关注状态
                        list.forEach {
                            if (it.user_id == userBean.user_id)
                                it.is_follow = userBean.is_follow
                        }
                        adapter.notifyDataSetChanged()
                    }
                    MineOtherAct.start(act, bean.user_id)
                }
            }

            // 已读
            liveApi.readSingleMsg(bean.push_id)
                    .bindMain(this)
                    .normalSub({
                        // v is the tapped row's view; the next bind reads is_read from the bean.
                        v.findViewById<View>(R.id.view_is_read).gone(true)
                        // The counter and title drop only for a message that is still unread; the
                        // bean is marked read, so tapping the same row again leaves them.
                        if (bean.is_read == 0) {
                            // Example: with unread_count 3, tapping an unread row sets it to 2 and
                            // the title becomes "评论2"; once it reaches 0 the title shows the label
                            // with no number.
                            bean.is_read = 1
                            unread_count -= 1
                            when (branch) {
                                10 -> setTitle("评论" + if (unread_count > 0) unread_count.toString() else "", 1)
                                11 -> setTitle("点赞" + if (unread_count > 0) unread_count.toString() else "", 1)
                                12 -> setTitle("@我" + if (unread_count > 0) unread_count.toString() else "", 1)
                                14 -> setTitle("关注" + if (unread_count > 0) unread_count.toString() else "", 1)
                            }
                        }
                        // The count-refresh event is posted after every successful read call,
                        // whether or not the row was unread before.
                        LiveEventBus.get<Any>("refresh_msg_count").post(null)
                    })
        }

        // Child clicks come only from the ids registered in the adapter's init; the follow buttons
        // appear only on branch 14 rows.
        adapter.setOnItemChildClickListener { _, view, position ->
            val bean = adapter.data[position]
            when (view.id) {
                R.id.tv_follow -> {
                    // 关注
                    liveApi.followAnchor(bean.user_id)
                            .bindMain(act)
                            .normalSub({
                                showNormalToast("关注成功！", 0, Gravity.CENTER)
                                // The bean keeps the new state for the row's next bind.
                                bean.is_follow = 1
                                // getViewByPosition gives null for a row that is not on screen;
                                // the bean still holds the new state, so the next bind shows it.
                                adapter.getViewByPosition(position, R.id.tv_followed)?.visibility = View.VISIBLE
                                adapter.getViewByPosition(position, R.id.tv_follow)?.visibility = View.INVISIBLE
                            })
                }
                R.id.tv_followed -> {
                    // 取消关注
                    liveApi.unFollowAnchor(bean.user_id)
                            .bindMain(act)
                            .normalSub({
                                showNormalToast("取关成功！", 0, Gravity.CENTER)
                                bean.is_follow = 0
                                adapter.getViewByPosition(position, R.id.tv_followed)?.visibility = View.INVISIBLE
                                adapter.getViewByPosition(position, R.id.tv_follow)?.visibility = View.VISIBLE
                            })
                }
            }
        }
    }

    override fun loadListData() {
        // Requests page `page` with a page size of 10 for the current branch.
        liveApi.fastMsgList(branch, page, 10)
                .bindMain(this)
                .normalSub({
                    val datas = it.data
                    datas?.let {
                        // An empty first page shows the empty layout and leaves page at 1, so the
                        // next pull request asks for page 1 again.
                        if (datas.isEmpty() && page == 1) {
                            lv?.showEmpty(R.layout.layout_empty_record_view)
                        } else {
                            if (datas.isEmpty()) {
                                // An empty later page stops further load-more, and the page number
                                // still advances below.
                                srl?.finishRefreshWithNoMoreData()
                            } else {
                                datas.forEach {
                                    list.add(it)
                                }
                                adapter.setList(list)
                            }
                            // Example: after the first non-empty page, page goes from 1 to 2, so
                            // the next load-more requests page 2.
                            page++
                        }
                    }
                }, srl = srl)
    }

    /**
     * An inner class so that convert can read the activity's branch and choose the row layout for
     * each category.
     */
    inner class MessageAdapter : BaseQuickAdapter<MessageBean, MyViewHolder>(R.layout.item_message) {

        init {
            // Registering these ids routes their taps to setOnItemChildClickListener instead of
            // the row click.
            addChildClickViewIds(R.id.rl_follow, R.id.tv_followed, R.id.tv_follow)
        }

        /**
         * Every branch binds avatar, nickname, unread dot, time and cover the same way; they
         * differ in the content, tip, reply and follow areas.
         */
        override fun convert(holder: MyViewHolder, bean: MessageBean) {
            // 10=视频评论 11=点赞 12=@我的 14=关注
            when (branch) {
                12 -> {
                    holder.setImageUrl(R.id.iv_msg_avatar, bean.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, bean.nick_name)
                    // setGone with true hides the unread dot once the bean is marked read, and the
                    // read callback sets is_read to 1 for this.
                    holder.setGone(R.id.view_is_read, bean.is_read == 1)

                    holder.setGone(R.id.tv_msg_content, false)
                    holder.setText(R.id.tv_msg_content, bean.content)
                    holder.setText(R.id.tv_msg_tip, bean.tips)
                    // bean.time is multiplied by 1000 before formatting, which treats it as
                    // seconds; for example 1700 becomes 1700000.
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(bean.time*1000))
                    holder.setImageUrl(R.id.iv_msg_video_cover, bean.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, false)
                    holder.setGone(R.id.tv_msg_reply, true)
                    holder.setGone(R.id.rl_follow, true)
                }
                10 -> {
                    holder.setImageUrl(R.id.iv_msg_avatar, bean.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, bean.nick_name)
                    holder.setGone(R.id.view_is_read, bean.is_read == 1)

                    holder.setGone(R.id.tv_msg_content, false)
                    holder.setText(R.id.tv_msg_content, bean.content)
                    holder.setText(R.id.tv_msg_tip, bean.tips)
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(bean.time*1000))
                    holder.setImageUrl(R.id.iv_msg_video_cover, bean.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, false)
                    // Unlike branches 12 and 11, this branch leaves tv_msg_reply at whatever
                    // visibility it already has.
                    holder.setGone(R.id.rl_follow, true)
                }
                11 -> {
                    holder.setImageUrl(R.id.iv_msg_avatar, bean.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, bean.nick_name)
                    holder.setGone(R.id.view_is_read, bean.is_read == 1)

                    holder.setGone(R.id.tv_msg_content, false)
                    holder.setText(R.id.tv_msg_content, bean.content)
                    holder.setText(R.id.tv_msg_tip, bean.tips)
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(bean.time*1000))
                    holder.setImageUrl(R.id.iv_msg_video_cover, bean.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, false)
                    holder.setGone(R.id.tv_msg_reply, true)
                    holder.setGone(R.id.rl_follow, true)
                }
                14 -> {
                    holder.setImageUrl(R.id.iv_msg_avatar, bean.head_img, userCommonOptions)
                    holder.setText(R.id.tv_msg_nickname, bean.nick_name)
                    holder.setGone(R.id.view_is_read, bean.is_read == 1)

                    // Follow rows hide the content, use a fixed tip, hide the reply area and show
                    // the follow area.
                    holder.setGone(R.id.tv_msg_content, true)
                    holder.setText(R.id.tv_msg_tip, "关注了你")
                    holder.setText(R.id.tv_msg_time, TimeAgeUtil.format(bean.time*1000))
                    holder.setImageUrl(R.id.iv_msg_video_cover, bean.video_cover, goodsCommonOptions)
                    holder.setGone(R.id.ll_msg_reply, true)
                    holder.setGone(R.id.rl_follow, false)
                    // Exactly one of the two buttons shows: tv_followed when is_follow is 1, and
                    // tv_follow otherwise, including for 0 or any other value.
                    holder.setGone(R.id.tv_followed, bean.is_follow != 1)
                    holder.setGone(R.id.tv_follow, bean.is_follow == 1)
                }
            }
        }
    }
}
