/*
 * Shows a video's comments in a bottom dialog as a tree of top-level comments, their replies, and
 * one footer row per thread that expands or collapses it. Top-level comments are paged in ten at a
 * time through liveApi.commentListNew, using the count already loaded as the offset. Replies are
 * fetched three at a time when a footer is tapped. parentNodeList mirrors the top-level comments
 * in load order, and footers, reply targets and new replies all find their thread by index in it.
 * A comment posted elsewhere comes back through the "refresh_comment" event and is placed using
 * clickBean and replyParentPosition. On dismiss the loaded rows, minus replies, are cached in
 * LiveBiz and reused when the dialog reopens on the same video.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.RxTextTool
import a.tlib.utils.getDrawable
import a.tlib.utils.getIntArgument
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.isNotNullEmpty
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TRecyclerView
import a.tlib.widget.dialog.baseDialog.BaseLDialog

import android.content.DialogInterface
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.entity.node.NodeFooterImp
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.jeremyliao.liveeventbus.LiveEventBus
import com.ruffian.library.widget.RLinearLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.model.CommentBean
import com.zalsaza.video.model.NewCommentListBean.NewCommentBean
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.util.TimeAgeUtil
import com.zalsaza.video.util.userCommonOptions

/**
 * Bottom-sheet dialog holding the comment tree. It is built through newInstance so that video_id,
 * parent_id and comment_id arrive as arguments.
 */
class CommentListDia : BaseLDialog<CommentListDia>() {

    /**
     * Called with 1 each time a new comment arrives through the "refresh_comment" event.
     */
    var commentChange: ((Int) -> Unit)? = null

    private var  commentChange2:((Int, CommentBean.Comment)->Unit)? = null

    /**
     * Current reply target. Null means the next comment is top-level; the send button, the event
     * handler and loadChildCommentList all read or clear it.
     */
    private var clickBean: NewCommentBean? = null
    /**
     * Id of the comment the dialog was opened on; 0 means none. Matching rows are highlighted and
     * preselected as the reply target.
     */
    private var comment_id = 0
    /**
     * Number of top-level comments loaded so far. It is the offset of the next page, and 0 marks
     * the first load.
     */
    private var parentCommentSize = 0

    /**
     * Non-zero when the dialog was opened on a reply; it then names the top-level comment whose
     * thread is fetched at once.
     */
    private var parent_id = 0
    /**
     * Index into parentNodeList of the thread that receives the next reply.
     */
    private var replyParentPosition = 0
    /**
     * Layout returned by getLayoutId; setLayoutId replaces it.
     */
    private var layoutId = R.layout.dia_comment
    override fun getLayoutId(): Int {
        return layoutId
    }

    fun setLayoutId(layoutId: Int) {
        this.layoutId = layoutId
    }

    companion object {
        private const val VIDEO_ID = "video_id"
        private const val PARENT_ID = "parent_id"
        private const val COMMENT_ID = "comment_id"

        @JvmStatic
        fun newInstance(video_id: String, parent_id: Int = 0, comment_id: Int = 0): CommentListDia {
            val fragment = CommentListDia()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf(VIDEO_ID to video_id, PARENT_ID to parent_id, COMMENT_ID to comment_id))
            fragment.arguments = bundle
            return fragment
        }

    }

    /**
     * Configures the dialog as a bottom sheet at a height scale of 0.55, with a light,
     * full-screen, title-less theme.
     */
    init {
        setBottomStyle()
        setBackgroundLight()
        setHeightScale(0.55f)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen)
    }

    /**
     * Single adapter shared by the list view, the event handler, the load callbacks and the cache
     * written in onDismiss.
     */
    var adapter = CommentAdapter()

    private var canClickMore = true
    /**
     * Top-level comments in load order. RootFooterNode.parentPosition and replyParentPosition are
     * indexes into this list, not adapter positions.
     */
    private var parentNodeList = mutableListOf<NewCommentBean>()
    private var page_size = 10
    private var video_id = ""

    /**
     * Reads the arguments, wires the list and click handlers, then either restores the cached tree
     * or loads the first page. Last, it subscribes to new comments.
     */
    override fun initView(view: View) {

        video_id = getStringArgument(VIDEO_ID)
        parent_id = getIntArgument(PARENT_ID)
        comment_id = getIntArgument(COMMENT_ID)

        YLog.d("$parent_id    $comment_id")

        // Pull-to-refresh is off, so the only way to load more is the load-more gesture.
        this.view?.findViewById<SmartRefreshLayout>(R.id.srl)?.apply {
            setEnableRefresh(false)
        }
        // Clears any earlier no-more-data state before asking for the next page at offset
        // parentCommentSize.
        this.view?.findViewById<SmartRefreshLayout>(R.id.srl)?.setOnLoadMoreListener {
            this.view?.findViewById<SmartRefreshLayout>(R.id.srl)?.resetNoMoreData()
            loadParentCommentList()
        }
        requireView().findViewById<LoadView>(R.id.lv).apply {
            setEnableErrorView(false)
        }

        requireView().findViewById<TRecyclerView>(R.id.rv).adapter = adapter

        setClick()

        // The cache is reused only when it is non-empty and was saved for the video now playing.
        // Otherwise the first page is fetched from offset 0.
        if (LiveBiz.cacheVideoComment.isNotNullEmpty() && LiveBiz.cacheVideoId == LiveBiz.videoId) {
            adapter.data.clear()
            adapter.setList(LiveBiz.cacheVideoComment)
            // This takes the cached list object itself, so the restored tree keeps appending to
            // it, and parentCommentSize resumes paging after the cached parents.
            parentNodeList = LiveBiz.cacheVideoParentComment
            parentCommentSize = parentNodeList.size
            requireView().findViewById<TextView>(R.id.tv_comment_count).text = "评论 ${LiveBiz.cacheVideoCommentCount}"
        } else {
            loadParentCommentList()
        }


        // Receives each newly posted comment. It bumps the shared comment count and inserts the
        // comment where clickBean says it belongs.
        LiveEventBus.get("refresh_comment", NewCommentBean::class.java).observe(this) {
            commentChange?.invoke(1)
            LiveBiz.cacheVideoCommentCount++
            requireView().findViewById<TextView>(R.id.tv_comment_count).text = "评论 ${LiveBiz.cacheVideoCommentCount}"

            // An empty adapter has no thread to attach to, so the list is loaded again instead.
            if (adapter.data.size == 0) {
                loadParentCommentList()
            } else {
                //顶级
                if (clickBean == null) {
                    adapter.addData(0, it)
                    adapter.notifyItemChanged(0)
                    requireView().findViewById<TRecyclerView>(R.id.rv).scrollToPosition(0)
                } else {  //子评论
                    if (clickBean!!.parent_id == 0) { //直接回复的父级
                        // A reply to a top-level comment goes first in its thread. A reply to a
                        // reply is appended after the thread's current children.
                        adapter.nodeAddData(parentNodeList[replyParentPosition], 0, it)
                    } else {  //回复给子评论的评论
                        adapter.nodeAddData(parentNodeList[replyParentPosition], parentNodeList[replyParentPosition].childNode!!.size, it)
                    }
                }
            }

        }

    }

    /**
     * Fetches one page of top-level comments starting at parentCommentSize. On the first call it
     * may also pull replies for the targeted thread.
     */
    private fun loadParentCommentList() {
        // The second argument is comment_id when no parent is set and parent_id otherwise. The
        // third is 0 and the last two are offset and page size, matching the child call, which
        // fills the third with a parent id.
        liveApi.commentListNew(video_id, if (parent_id == 0) comment_id else parent_id, 0, parentCommentSize, page_size).bindMain(this).normalSub({
            requireView().findViewById<TextView>(R.id.tv_comment_count).text = "评论 ${it.data?.comment_count}"
            LiveBiz.cacheVideoCommentCount = it.data!!.comment_count
            it.data?.list?.apply {


                // With nothing loaded yet, an empty result shows the empty view and stops further
                // paging.
                if (this@CommentListDia.parentCommentSize == 0) {
                    //首次进入弹窗
                    if (this.isEmpty()) {
                        view?.findViewById<LoadView>(R.id.lv)?.showEmpty()
                        view?.findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(true)
                    } else {
                        requireView().findViewById<LoadView>(R.id.lv).showContent()
                        // Each parent gets an empty child list for replies to be added into later.
                        // A footer row follows only when the parent has at least one reply.
                        this.forEach { parent ->
                            parent.childNode = ArrayList()
                            adapter.addData(parent)
                            parentNodeList.add(parent)
                            if (parent.comment_num > 0) {
                                // When opened on a reply (parent_id != 0), three children of the
                                // target thread are fetched right away. That thread's footer then
                                // counts only the rest; for example, 5 replies shows "2". With 3
                                // or fewer, every reply is already shown, so the footer starts
                                // expanded.
                                if (this@CommentListDia.parent_id != 0 && parent.id == this@CommentListDia.parent_id) {
                                    if (parent.comment_num > 3) {
                                        // On the first page, the index within the page equals the
                                        // index in parentNodeList because parentNodeList started
                                        // empty.
                                        adapter.addData(RootFooterNode(parent.id, parent.comment_num - 3, this.indexOf(parent), false, parent.childNode!!.size))
                                    } else {
                                        adapter.addData(RootFooterNode(parent.id, parent.comment_num, this.indexOf(parent), true, parent.childNode!!.size))
                                    }
                                } else {
                                    adapter.addData(RootFooterNode(parent.id, parent.comment_num, this.indexOf(parent), false, parent.childNode!!.size))

                                }
                            }
                        }

                        // Finds the targeted thread's index and fetches its first three replies
                        // from offset 0, passing comment_id so the target can be located.
                        if (this@CommentListDia.parent_id != 0) {
                            parentNodeList.forEachIndexed { index, parentComment ->
                                if (parentComment.id == this@CommentListDia.parent_id) {
                                    loadChildCommentList(this@CommentListDia.parent_id, this@CommentListDia.comment_id, index, 0)
                                }
                            }
                        } else {
                            YLog.d("child comment is none")
                        }
                    }

                } else {
                    //上拉加载更多
                    if (this.isEmpty()) {
                        view?.findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(true)
                    } else {
                        // A non-empty page re-enables loading more. Footers here use the
                        // parentNodeList index because later pages start past index 0.
                        view?.findViewById<SmartRefreshLayout>(R.id.srl)?.setNoMoreData(false)
                        this.forEach { parent ->
                            parent.childNode = ArrayList()
                            adapter.addData(parent)
                            parentNodeList.add(parent)
                            if (parent.comment_num > 0) {
                                adapter.addData(RootFooterNode(parent.id, parent.comment_num, parentNodeList.indexOf(parent), false, parent.childNode!!.size))
                            }
                        }
                    }
                    view?.findViewById<SmartRefreshLayout>(R.id.srl)?.finishLoadMore(true)
                }
                // Advances the paging offset. For example, after two full pages it is 20.
                this@CommentListDia.parentCommentSize = parentNodeList.size
            }

        })

    }

    /**
     * Fetches up to three replies of one thread from offset childCommentSize and appends them
     * after that thread's existing children.
     */
    private fun loadChildCommentList(parent_id: Int, comment_id: Int = 0, parentPos: Int, childCommentSize: Int) {
        canClickMore = false
        liveApi.commentListNew(video_id, comment_id, parent_id, childCommentSize, 3).bindMain(this).normalSub({ it ->

            it.data?.list?.apply {
                if (this.isNotEmpty()) {
                    if (this.size >= 1) {
                        adapter.nodeAddData(parentNodeList[parentPos], parentNodeList[parentPos].childNode!!.size, this)
                        adapter.notifyItemChanged(parentPos)
                    }
                }
            }
        }, {
        }, { canClickMore = true; clickBean = null })

    }


    /**
     * Binds the close button, the send bar and row taps. Each path opens ReleaseCommentDia for the
     * chosen target.
     */
    private fun setClick() {
        requireView().findViewById<View>(R.id.iv_close).setSingClick { dismiss() }

        requireView().findViewById<View>(R.id.ll_send_comment).setSingClick {
            YLog.d(clickBean?.appraiser?.nick_name)
            if (clickBean == null) {
                // With no selected comment, the new comment is sent against comment_id. With a
                // selection, it is sent against the target, whose nickname is passed as well.
                ReleaseCommentDia.newInstance(comment_id.toString()).show(fragmentManager)
            } else {
                ReleaseCommentDia.newInstance(clickBean!!.id.toString(), clickBean?.appraiser!!.nick_name).show(fragmentManager)
            }
        }
        // Tapping a row picks it as the reply target, and the index of its thread's parent is kept
        // for placing the reply.
        adapter.setOnItemClickListener { _, _, position ->
            clickBean = adapter.data[position] as? NewCommentBean ?: return@setOnItemClickListener
            // Own comments trigger a toast instead of opening the reply dialog.
            if (clickBean!!.user_id == UserBiz.userId) {
                showNormalToast("不能回复自己!", 0, Gravity.CENTER)
            } else {
                if (clickBean!!.parent_id == 0) {
                    // A top-level comment is its own thread. A reply's thread is found by matching
                    // its parent_id against parent ids.
                    replyParentPosition = parentNodeList.indexOf(clickBean!!)
                } else {
                    replyParentPosition = parentNodeList.indexOfFirst { it.id == clickBean!!.parent_id }
                }
                requireView().findViewById<TRecyclerView>(R.id.rv).scrollToPosition(position)
                ReleaseCommentDia.newInstance(clickBean!!.id.toString(), clickBean?.appraiser!!.nick_name).show(fragmentManager)
            }
        }

    }

    /**
     * Shared handler for the like button, reply button and footer in all three providers. data is
     * the node bound to the tapped row.
     */
    fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        when (view.id) {
            R.id.ll_comment_like -> {
                // The like state and count change on screen first, and then the request is sent
                // for this comment on the current video.
                val likeBean = data as NewCommentBean

                val ll_comment_like_img = view.findViewById<RLinearLayout>(R.id.ll_comment_like_img)

                ll_comment_like_img.apply {
                    // Toggling the selected flag decides the direction. For example, like_num 4
                    // becomes 5 on selecting and goes back to 4 on deselecting.
                    isSelected = !isSelected
                    if (isSelected) {
                        likeBean.is_like = 1
                        likeBean.like_num++
                    } else {
                        likeBean.is_like = 0
                        likeBean.like_num--
                    }
                }

                view.findViewById<TextView>(R.id.tv_comment_like_count).text = "${likeBean.like_num}"

                liveApi.videoLikeNew(LiveBiz.videoId,likeBean.id.toString()).bindMain(this).normalSub({  })
            }
            // Both providers hide this button on the user's own comments, so no self-reply check
            // is made here. Unlike a row tap, no nickname is passed on.
            R.id.tv_comment_reply -> {
                clickBean = data as NewCommentBean
                replyParentPosition = parentNodeList.indexOfFirst { it.id == if (clickBean!!.parent_id == 0) clickBean!!.id else clickBean!!.parent_id }
                requireView().findViewById<TRecyclerView>(R.id.rv).scrollToPosition(position)
                ReleaseCommentDia.newInstance(clickBean!!.id.toString()).show(fragmentManager)
            }
            // The footer keeps its own state. change_count is the number offered on its label,
            // expandOrCollapse says whether the thread is fully open, and childCommentSize is the
            // offset of the next fetch.
            R.id.ll_comment_load_more -> {

                val rootFooterNode = data as RootFooterNode
                replyParentPosition = rootFooterNode.parentPosition
                if (rootFooterNode.expandOrCollapse) {  //收起


                    // Collapsing removes every loaded reply, and the label then offers that same
                    // number again.
                    rootFooterNode.change_count = parentNodeList[rootFooterNode.parentPosition].childNode!!.size
                    rootFooterNode.childCommentSize = 0

                    YLog.d(parentNodeList[rootFooterNode.parentPosition].childNode?.size)
                    // Removing from the last index down keeps the lower indexes valid while the
                    // list shrinks.
                    for (index in rootFooterNode.change_count - 1 downTo 0) {
                        adapter.nodeRemoveData(parentNodeList[rootFooterNode.parentPosition], index)
                        adapter.notifyItemChanged(index)
                    }
                    view.isSelected = false
                    view.findViewById<TextView>(R.id.tv_comment_load_more).text = "展开查看${rootFooterNode.change_count}条回复"
                    view.findViewById<ImageView>(R.id.iv_comment_load_more)
                        .setImageDrawable(getDrawable(R.drawable.ic_comment_down))

                    rootFooterNode.expandOrCollapse = false

                } else {   //展开
                    // More than three remain, so one more batch of three is fetched and the footer
                    // stays in its expand state. For example, 8 replies go 8 → 5 → 2 over two
                    // taps, and a third tap loads the last 2 and switches the footer to "收起".
                    if (rootFooterNode.change_count > 3) {

                        rootFooterNode.childCommentSize = parentNodeList[rootFooterNode.parentPosition].childNode!!.size

                        // The fetch offset is the number of replies already in the thread, so each
                        // batch continues where the last stopped.
                        loadChildCommentList(rootFooterNode.parentId, if (parent_id == 0) 0 else comment_id, rootFooterNode.parentPosition, rootFooterNode.childCommentSize)
                        rootFooterNode.change_count -= 3

                        view.findViewById<TextView>(R.id.tv_comment_load_more).text = "展开查看${rootFooterNode.change_count}条回复"
                        view.findViewById<ImageView>(R.id.iv_comment_load_more)
                                .setImageDrawable(getDrawable(R.drawable.ic_comment_down))
                        rootFooterNode.expandOrCollapse = false

                    } else {
                        view.findViewById<TextView>(R.id.tv_comment_load_more).text = "收起"
                        view.findViewById<ImageView>(R.id.iv_comment_load_more)
                                .setImageDrawable(getDrawable(R.drawable.ic_comment_up))

                        rootFooterNode.childCommentSize = parentNodeList[rootFooterNode.parentPosition].childNode!!.size
                        // The final batch is fetched and the footer is marked expanded, so the
                        // next tap collapses the thread.
                        loadChildCommentList(rootFooterNode.parentId, if (this.parent_id == 0) 0 else comment_id, rootFooterNode.parentPosition, rootFooterNode.childCommentSize)
                        rootFooterNode.expandOrCollapse = true
                    }
                }


            }
            else -> {

            }
        }

    }

    /**
     * Saves the tree for the current video so the next opening can skip the first request. Reply
     * rows are stripped because replies are fetched again through the footers.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        clickBean = null
        LiveBiz.cacheVideoId = LiveBiz.videoId
        LiveBiz.cacheVideoComment = adapter.data
        LiveBiz.cacheVideoParentComment = parentNodeList
        val removeList = ArrayList<BaseNode>()
        LiveBiz.cacheVideoComment.forEach {
            if (it is NewCommentBean) {
                if (it.parent_id != 0) {
                    removeList.add(it)
                }
            }
        }

        LiveBiz.cacheVideoComment.removeAll(removeList)
    }


    /**
     * One adapter for three row kinds. getItemType sends each node to the provider whose
     * itemViewType matches: 0 for parents, 1 for replies, 2 for footers.
     */
    inner class CommentAdapter : BaseNodeAdapter() {
        init {
            addFullSpanNodeProvider(ParentNodeProvider())
            addNodeProvider(ChildNodeProvider())
            addFooterNodeProvider(ExpandNodeProvider())
        }

        override fun getItemType(data: List<BaseNode>, position: Int): Int {
            return when (val item = data[position]) {
                is RootFooterNode -> 2
                is NewCommentBean -> {
                    // A comment with parent_id 0 is top-level. Any other value makes it a reply
                    // row.
                    if (item.parent_id == 0) 0 else 1
                }
                else -> -1
            }
        }

    }

    /**
     * Binds a top-level comment row with its like and reply buttons.
     */
    inner class ParentNodeProvider : BaseNodeProvider() {
        override val itemViewType = 0
        override val layoutId = R.layout.item_parent_comment

        init {
            addChildClickViewIds(R.id.ll_comment_like)
            addChildClickViewIds(R.id.tv_comment_reply)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as NewCommentBean
            //小红点定位到评论
            if (comment_id != 0 && data.id == comment_id) {
                helper.itemView.isSelected = true
                clickBean = data
                requireView().findViewById<TextView>(R.id.et_comment).text = "回复 ${clickBean?.appraiser?.nick_name}"
            }

            // The author tag is hidden when is_author is 0. The reply button is hidden on the
            // user's own comments.
            helper.setGone(R.id.tv_comment_is_author, data.is_author == 0)
            helper.getView<ImageView>(R.id.iv_comment_avatar).load(context, data.appraiser?.headimg, userCommonOptions)
            helper.setText(R.id.tv_comment_name, data.appraiser?.nick_name)
            helper.setText(R.id.tv_comment_content, resolveCommentContent(data.content, data.at_person!!))
            helper.setGone(R.id.tv_comment_reply, data.user_id == UserBiz.userId)
            helper.getView<RLinearLayout>(R.id.ll_comment_like_img).isSelected = data.is_like == 1
            helper.setText(R.id.tv_comment_like_count, data.like_num.toString())
            // create_time is multiplied by 1000 before formatting, so seconds become milliseconds.
            helper.setText(R.id.tv_comment_time, TimeAgeUtil.format(data.create_time * 1000L))
        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@CommentListDia.onChildClick(helper, view, data, position)
        }
    }

    /**
     * Binds a reply row. It also shows whom the reply answers when evaluatedPerson is present.
     */
    inner class ChildNodeProvider : BaseNodeProvider() {
        override val itemViewType = 1
        override val layoutId = R.layout.item_child_comment

        init {
            addChildClickViewIds(R.id.ll_comment_like)
            addChildClickViewIds(R.id.tv_comment_reply)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as NewCommentBean
            //小红点定位到评论

            if (parent_id != 0 && comment_id != 0 && data.id == comment_id) {
                helper.itemView.isSelected = true
                clickBean = data
                requireView().findViewById<TextView>(R.id.et_comment).text = "回复 ${clickBean?.appraiser?.nick_name}"
            }

            helper.setGone(R.id.tv_comment_is_author, data.is_author == 0)
            helper.getView<ImageView>(R.id.iv_comment_avatar).load(context, data.appraiser?.headimg, userCommonOptions)
            helper.setText(R.id.tv_comment_name, data.appraiser?.nick_name)

            helper.setGone(R.id.tv_comment_reply, data.user_id == UserBiz.userId)
            if (data.evaluatedPerson == null) {
                helper.setGone(R.id.tv_comment_reply_name, true)
            } else {
                helper.setGone(R.id.tv_comment_reply_name, false)
                helper.setText(R.id.tv_comment_reply_name, "回复 ${data.evaluatedPerson?.nick_name}")
            }
            helper.getView<RLinearLayout>(R.id.ll_comment_like_img).isSelected = data.is_like == 1
            helper.setText(R.id.tv_comment_like_count, data.like_num.toString())
            helper.setText(R.id.tv_comment_content, resolveCommentContent(data.content, data.at_person!!))
            helper.setText(R.id.tv_comment_time, TimeAgeUtil.format(data.create_time * 1000L))

        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@CommentListDia.onChildClick(helper, view, data, position)
        }
    }

    /**
     * Binds the footer label, which either offers change_count more replies or offers to collapse
     * the thread.
     */
    inner class ExpandNodeProvider : BaseNodeProvider() {
        override val itemViewType = 2
        override val layoutId = R.layout.item_comment_expand

        init {
            addChildClickViewIds(R.id.ll_comment_load_more)
        }

        override fun convert(helper: BaseViewHolder, item: BaseNode) {
            val data = item as RootFooterNode
            // The footer whose parentId equals comment_id is forced into the expanded state each
            // time it is bound.
            if (parent_id != 0 && comment_id != 0 && data.parentId == comment_id) {
                data.expandOrCollapse = true
            }
            if (data.expandOrCollapse) {
                helper.setText(R.id.tv_comment_load_more, "收起")
                helper.setImageResource(R.id.iv_comment_load_more, R.drawable.ic_comment_up)
            } else {
                helper.setText(R.id.tv_comment_load_more, "展开查看${data.change_count}条回复")
                helper.setImageResource(R.id.iv_comment_load_more, R.drawable.ic_comment_down)
            }

        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@CommentListDia.onChildClick(helper, view, data, position)
        }
    }

    /**
     * Footer row under a thread. parentPosition indexes parentNodeList, and childCommentSize is
     * the offset for the next reply fetch.
     */
    inner class RootFooterNode(
            var parentId:Int,
              var comment_count:Int,
              var parentPosition:Int,
              var expandOrCollapse:Boolean,
              var childCommentSize:Int) : BaseNode(), NodeFooterImp {

        /**
         * Starts at the thread's reply total. Expanding lowers it by three per batch, and
         * collapsing resets it to the number of replies removed.
         */
        var change_count = comment_count

        /**
         * A footer has no children of its own.
         */
        override val childNode: MutableList<BaseNode>? = null

        override var footerNode: BaseNode? = null
    }

    /**
     * Colors each @-mentioned name in the text. The span starts one character before the first
     * occurrence of the name.
     */
    private fun resolveCommentContent(content: String, at_person: List<UserBean>): SpannableStringBuilder? {
        var builder = SpannableStringBuilder(content)
        at_person.forEachIndexed { index, user: UserBean ->
            YLog.d(content.indexOf(at_person[index].nick_name))
            // A name that is missing gives -2, and a name at the very start gives -1. Both are
            // skipped. For "hi @Tom" with "Tom", from is 3 and end is 7, so "@Tom" is colored.
            val from = content.indexOf(at_person[index].nick_name) - 1
            if (from < 0) return@forEachIndexed
            val end = content.indexOf(at_person[index].nick_name) + at_person[index].nick_name.length
            val format = content.substring(from, end)
            // The colored text has the same length as the span it replaces, so the indexes found
            // in content stay valid for the builder.
            builder.replace(from, end, RxTextTool.getBuilder(format).setTextColor(getcolor(R.color.c_3e6)).create())
        }
        return builder
    }
}
