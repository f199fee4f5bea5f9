/*
 * Shows a three-column grid of one user's short videos of a given type, fetched page by page from
 * liveApi.mineVideoList. newInstance stores type and isSelf in the arguments. onViewInited reads
 * them, picks the user id and the empty layout, and wires item clicks to VideoAct and a refresh
 * event. The adapter's convert hides or relabels cell views for review types 4 and 5.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.getBooleanArgument
import a.tlib.utils.getIntArgument
import a.tlib.utils.IntentUtil
import a.tlib.utils.setPaddingPT
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.recyclerDecoration.GridSpaceItemDecoration

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.ui.video.act.VideoAct
import com.zalsaza.video.util.goodsCommonOptions

/**
 * 视频列表
 */
class MineChildFra : BaseRVFra<ShortVideoBean, MineChildFra.MineChildAdapter>() {
    /**
     * Video category sent to mineVideoList. Types 4 and 5 make the adapter show review text
     * instead of the like count, and types 1 or 3 are forwarded to VideoAct as dia_type.
     */
    var type = 1
    var isSelf = false
    var userId: String = ""

    companion object {
        private const val TYPE = "type"
        private const val USERID = "userid"
        private const val IS_SELF = "isSelf"

        /**
         * type 4 审核中 5 未通过
         * isSelf 是否是自己的
         */
        @JvmStatic
        fun newInstance(type: Int, isSelf: Boolean = false) = MineChildFra().apply {
            arguments = Bundle().also {
                // Only type and isSelf go into the bundle; the user id is resolved later in
                // onViewInited.
                IntentUtil.fillBundleArguments(it, arrayOf<Pair<String, Any?>>(TYPE to type, IS_SELF to isSelf))
            }
        }
    }

    override var adapter = MineChildAdapter()

    override fun onViewInited() {
        type = getIntArgument(TYPE)
        isSelf = getBooleanArgument(IS_SELF)
        // The own list uses the logged-in user's id; any other list reads LiveBiz.videoUserId at
        // this moment.
        userId = if(isSelf) UserBiz.userId else LiveBiz.videoUserId
        if(isSelf) {
            lv?.mEmptyViewResId = R.layout.layout_empty_mine_video
        } else {
            lv?.mEmptyViewResId = R.layout.layout_empty_other_video
        }
        setEnableRefresh(false)
        rv.layoutManager = GridLayoutManager(act,3)
        rv.setPaddingPT(0,6,0,6)
        rv.addItemDecoration(GridSpaceItemDecoration(3,false))
        showLoading()
        adapter.setOnItemClickListener { _, _, position ->
            if(type == 1 || type == 3) {
                VideoAct.start(act, adapter.data, position, dia_type = type, is_mine = true)
            } else {
                VideoAct.start(act, adapter.data, position, is_mine = true)
            }
        }
        // Reloads only an own list whose type equals the posted Int, so posting 4 refreshes just
        // the pending list; other users' lists ignore the event.
        LiveEventBus.get("mine_video_refresh", Int::class.java).observe(this@MineChildFra) {
            if (it != null && type == it && isSelf) {
                refresh()
            }
        }
    }

    override fun loadListData() {
        // Requests the current page for userId and type; the data goes to loadSuccess and any
        // error to loadFailure.
        liveApi.mineVideoList(userId,type,page).bindMain(this).normalSub({
            loadSuccess(it.data)
        },
        {
            loadFailure(it)
        })
    }

    inner class MineChildAdapter : BaseTAdapter<ShortVideoBean>(R.layout.item_mine_child) {
        override fun convert(helper: MyViewHolder, item: ShortVideoBean) {
            // The watched label appears only on other users' videos whose id is in
            // LiveBiz.hasPlaySet.
            helper.setGone(R.id.tv_has_look,!LiveBiz.hasPlaySet.contains(item.id) || isSelf)
            helper.setImageUrl(R.id.iv_video,item.cover_url, goodsCommonOptions)
            helper.setText(R.id.tv_love,LiveBiz.getLookShortVideoNo(item.like_num))
            helper.setGone(R.id.tv_is_top,item.is_top == 0)
            when(type) {
                4 -> {
                    // Review tabs hide the like count; a pending item with no reviewer text shows
                    // the default pending label.
                    helper.setGone(R.id.tv_love,true)
                    if(item.man_result_info.isNullOrEmpty()) {
                        helper.setText(R.id.tv_info,"待审核")
                    } else {
                        helper.setText(R.id.tv_info,item.man_result_info)
                    }
                }
                5 -> {
                    helper.setGone(R.id.tv_love,true)
                    // When rejected without a reason, tv_info is left empty.
                    if(!item.man_result_info.isNullOrEmpty()) {
                        helper.setText(R.id.tv_info,item.man_result_info)
                    } else {
                        helper.setText(R.id.tv_info,"")
                    }
                }
            }
        }
    }
}
