/*
 * Shows a bottom dialog with the comments of the video in LiveBiz.videoId as a two-level tree:
 * top-level comments with parent_id 0 and replies beneath them. loadListData fetches pages of
 * top-level comments and empties each reply list, so replies appear only after a tap on a parent's
 * ll_more. Both node providers bind rows and pass child-view taps to the dialog's onChildClick.
 * That method either confirms a delete and marks the comment in place, or appends the next page of
 * replies. The paging counters, canClickMore and clickBean are shared between these steps.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.utils.ToastUtil
import a.tlib.utils.load
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.dialog.baseDialog.BaseLDialog
import a.tlib.widget.dialog.commonDialog.MsgDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.chad.library.adapter.base.BaseNodeAdapter
import com.chad.library.adapter.base.entity.node.BaseNode
import com.chad.library.adapter.base.provider.BaseNodeProvider
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.model.CommentBean
import com.zalsaza.video.util.userCommonOptions
import kotlinx.android.synthetic.main.dia_comment.*
import kotlin.jvm.JvmStatic

class CommentDia : BaseLDialog<CommentDia>() {
    var adapter = CommentAdapter()

    /**
     * The next page of top-level comments to request. It grows only after a non-empty page, so an
     * empty or failed page is requested again on the next load-more.
     */
    var parentPage = 1
    var childPage = 1
    var canClickMore = true
    var clickBean: CommentBean.Comment? = null
    var commentChange : ((Int)->Unit)? = null
    var commentChange2 : ((Int, CommentBean.Comment)->Unit)? = null

    companion object {
        @JvmStatic
        fun newInstance(): CommentDia = CommentDia()
    }

    init {
        setBottomStyle()
        setBackgroundLight()
        heightScale = 0.55f
    }

    override fun getLayoutId() = R.layout.dia_comment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setStyle only affects a dialog that has not been created yet, and onCreate runs before
        // the dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
    }

    override fun initView(view: View) {
        // With refresh off, the load-more listener is the only caller of loadListData shown here.
        // The page-1 branch still finishes the refresh state.
        srl?.setEnableRefresh(false)
        lv.setEnableErrorView(false)
        setClick()
        rv.adapter = adapter
        srl?.setOnLoadMoreListener {
            // Clears the no-more flag so the footer can load again. The response sets the flag
            // back when the page comes back empty.
            srl?.resetNoMoreData()
            loadListData()
        }
    }

    private fun setClick() {
        ll_send_comment.setSingClick {
            ReleaseCommentDia.newInstance().show(fragmentManager)
        }
    }

    fun loadListData() {
        liveApi.commentList(LiveBiz.videoId, parentPage)
            .bindMain(this)
            .normalSub({
                val list = it.data?.list
                // Page 1 replaces the whole list through setList, so an empty first page clears
                // the adapter. Later pages are appended.
                if (parentPage == 1){
                    if (list.isNullOrEmpty()){
                        lv?.showEmpty()
                        srl?.setNoMoreData(true)
                    }else{
                        parentPage++
                        lv.showContent()
                        // Each parent starts with no replies shown. Example: comment_count 23
                        // gives child.list size 0, the more row appears, and the first tap
                        // requests page 0 / 10 + 1 = 1.
                        list.forEach { x -> x.child.list.clear() }
                    }
                    adapter.setList(list)
                    srl?.finishRefresh(true)
                }else{
                    if (list.isNullOrEmpty()){
                        srl?.setNoMoreData(true)
                    }else{
                        parentPage++
                        srl?.setNoMoreData(false)
                        list.forEach { x -> x.child.list.clear() }
                        adapter.addData(list)
                    }
                    srl?.finishLoadMore(true)
                }
            }, {
                // Which of the two states was pending is not tracked, so both are finished as
                // failed. parentPage stays put, so a retry asks for the same page.
                srl?.finishRefresh(false)
                srl?.finishLoadMore(false)
            })
    }

    private fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
        // Both providers forward here, so data is cast as CommentBean.Comment whether the row is a
        // parent or a reply. clickBean holds the target until the async call completes; a delete
        // keeps its own row, as other taps and reply loads change clickBean meanwhile.
        clickBean = data as CommentBean.Comment
        if (view.id==R.id.tv_del){
            val delBean = data
            MsgDialog.init(fragmentManager)
                .setTitle("确认删除评论吗？")
                .setLeft("取消")
                .setRight("确定", {
                    liveApi.delComment(delBean.id)
                        .bindMain(this@CommentDia.act)
                        .normalSub({
                            ToastUtil.success("删除成功")
                            delBean.content = "该评论已被删除"
                            delBean.status = 0
                            // The row is found by the object itself in adapter.data. Resetting it
                            // rebinds the row with the placeholder text, and status 0 hides
                            // tv_del, because both providers show tv_del only when status is 1.
                            adapter.setData(adapter.data.indexOf(delBean), delBean)
                        })
                })
                .show()
        }else if (view.id==R.id.tv_content){

        }else if (view.id == R.id.ll_more){
            // Set to false while a reply page is loading and reset on completion; a tap meanwhile is
            // ignored. The page of 10 replies to fetch follows the replies already shown.
            if (!canClickMore) return
            canClickMore = false
            // With 20 replies in child.list, 20 / 10 + 1 requests page 3. With 15 replies, integer
            // division gives page 2.
            childPage = clickBean!!.child.list.size / 10 + 1
            //加载更多
            liveApi.commentList(LiveBiz.videoId, childPage, clickBean!!.id)
                .bindMain(this@CommentDia)
                .normalSub({
                    it.data?.list?.run {
                        if (!isNullOrEmpty() && size>=1){

                            //刷新最后一个
                            var lastPosition = 0
                            // The parent row is the one whose id equals the first fetched reply's
                            // parent_id. return@forEachIndexed only ends the current element's
                            // lambda, so the scan goes on and the last matching index is kept.
                            // lastPosition stays 0 when no row matches.
                            adapter.data.forEachIndexed { index, bean ->
                                bean as CommentBean.Comment
                                if (this[0].parent_id == bean.id) { // 追加最后一个
                                    lastPosition = index
                                    return@forEachIndexed
                                }
                            }
                            adapter.notifyItemChanged(lastPosition)
                            // Appends the fetched replies after the matched parent's shown ones.
                            // The row is notified first so that parent row is rebound.
                            adapter.nodeAddData(adapter.data[lastPosition] as BaseNode, (adapter.data[lastPosition] as CommentBean.Comment).child.list.size, this)
                        }
                    }

                }, {

                }, {
                    // Runs as the last callback, after the success or error handler, so another
                    // ll_more tap is accepted again.
                    clickBean = null
                    canClickMore = true
                })
        }
    }


    inner class CommentAdapter : BaseNodeAdapter(){
        var secondNodeProvider = SecondNodeProvider()

        init {
            // Top-level rows use the full-span provider. Replies use the second provider.
            addFullSpanNodeProvider(OneNodeProvider())
            addNodeProvider(secondNodeProvider)
        }

        /**
         * Type 0 routes to OneNodeProvider and type 1 to SecondNodeProvider. These values must
         * match each provider's itemViewType.
         */
        override fun getItemType(data: List<BaseNode>, position: Int): Int {
            val parent_id = (data[position] as CommentBean.Comment).parent_id
            return if (parent_id==0) 0 else 1
        }
    }

    //顶层的分组数据
    inner class OneNodeProvider: BaseNodeProvider(){
        override val itemViewType: Int
            get() = 0
        override val layoutId: Int
            get() = R.layout.item_dia_comment

        init {
            //通过 addChildClickViewIds() 设置 itemChildClick 监听，默认执行 onChildClick() （这个方法只针对子 view 执行）。
            addChildClickViewIds(R.id.tv_del)
            addChildClickViewIds(R.id.tv_content)
            addChildClickViewIds(R.id.ll_more)
        }

        override fun convert(holder: BaseViewHolder, data: BaseNode) {
            data as CommentBean.Comment
            holder.getView<ImageView>(R.id.iv_avatar).load(context, data.user_headimg, userCommonOptions)
            holder.setText(R.id.tv_user_name, data.user_name)
            holder.setText(R.id.tv_time, data.time)
            holder.setText(R.id.tv_content, data.content)
            // The tv_del visibility set here is overridden just below. In effect, tv_del shows
            // only for comments with status 1 while LiveBiz.isEdit is true.
            holder.setVisible(R.id.tv_del, LiveBiz.isEdit)
            // The count comes from the server's comment_count, not from the number of replies
            // loaded so far.
            holder.setText(R.id.tv_reply, "全部回复 (${data.child.comment_count}) ")
            // The more row starts hidden and shows only while some replies are unloaded. Example:
            // comment_count 5 with 0 loaded shows it, while 5 with 5 loaded hides it. It also
            // stays hidden once 100 or more replies are in child.list.
            holder.setGone(R.id.ll_more, true)
            // The divider is hidden on the first row only.
            holder.setVisible(R.id.view_line, if(holder.layoutPosition==0) false else true)
            holder.setVisible(R.id.tv_del, false)

            if (data.child.comment_count > 0 && data.child.comment_count != data.child.list.size && data.child.list.size < 100) {
                holder.setGone(R.id.ll_more, false)
            }

            if (data.child.comment_count > 1 && data.child.comment_count != data.child.list.size && data.child.list.size < 100) {
                holder.setGone(R.id.ll_more, false)
            }

            if (data.status == 1 && LiveBiz.isEdit){
                holder.setVisible(R.id.tv_del, true)
            }
        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@CommentDia.onChildClick(helper, view, data, position)
        }
    }

    //二级分组数据
    inner class SecondNodeProvider : BaseNodeProvider() {
        override val itemViewType: Int
            get() = 1
        override val layoutId: Int
            get() = R.layout.item_dia_comment_child

        init {
            //通过 addChildClickViewIds() 设置 itemChildClick 监听，默认执行 onChildClick() （这个方法只针对子 view 执行）。
            addChildClickViewIds(R.id.tv_del)
        }

        /**
         * Reply rows carry no reply count or more row. Only the delete control is bound for taps.
         */
        override fun convert(holder: BaseViewHolder, data: BaseNode) {
            data as CommentBean.Comment
            holder.getView<ImageView>(R.id.iv_avatar).load(context, data.user_headimg, userCommonOptions)
            holder.setText(R.id.tv_user_name, data.user_name)
            holder.setText(R.id.tv_time, data.time)
            holder.setText(R.id.tv_content, data.content)
            holder.setVisible(R.id.tv_del, LiveBiz.isEdit)

            holder.setVisible(R.id.tv_del, false)
            if (data.status==1 && LiveBiz.isEdit){
                holder.setVisible(R.id.tv_del, true)
            }
        }

        /**
         * Taps on the body of a reply row have no effect.
         */
        override fun onClick(
            helper: BaseViewHolder,
            view: View,
            data: BaseNode,
            position: Int
        ) {
        }

        override fun onChildClick(helper: BaseViewHolder, view: View, data: BaseNode, position: Int) {
            this@CommentDia.onChildClick(helper, view, data, position)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Drops the last tapped comment when the dialog closes. canClickMore is left as it is.
        clickBean = null
    }
}
