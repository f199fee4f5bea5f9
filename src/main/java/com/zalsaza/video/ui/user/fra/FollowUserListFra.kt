/*
 * Shows one page at a time of a followed or follower user list and lets the user follow, unfollow,
 * remove a fan or open a profile from each row. The list kind comes from a `type` argument stored
 * by `newInstance`. `loadListData` and `search` read it back, request a page and wrap each row as
 * a `FollowUserBean` stamped with that kind. `FollowUserAdapter.convert` then picks the row's
 * buttons from the two follow flags and the stamped kind. Follow actions flip button visibility at
 * once, update the bean on success and broadcast the change over LiveEventBus.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.getIntArgument
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.user.act.MineOtherAct
import com.zalsaza.video.ui.user.dialog.DelFasDia

import java.io.Serializable

/**
 * 关注用户列表
 */
class FollowUserListFra :
    BaseRVFra<FollowUserListFra.FollowUserBean, FollowUserListFra.FollowUserAdapter>() {

    /**
     * Overrides the base adapter so the base fragment and this class share one instance.
     */
    override var adapter = FollowUserAdapter()
    /**
     * Sent as the page size on every request, as a string ("10").
     */
    private var page_size = 10
    /**
     * Holds only the page just fetched, because each load clears it before appending.
     */
    val followList = mutableListOf<FollowUserBean>()
    private var type: Int = 0

    companion object {
        private const val TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): FollowUserListFra {
            val fragment = FollowUserListFra()
            // Stored under the TYPE key so that `getIntArgument(TYPE)` in the loaders reads the
            // same value back.
            val pairs = arrayOf(TYPE to type)
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(
                bundle,
                *pairs
            )
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onViewInited() {
        // Clears the shared search text so the first load runs without a filter.
        AppBiz.searchContent = ""
        // Each tap replaces `MineOtherAct.followChange` before opening the profile. Any follow
        // change made there is copied into `i_to_list` of every row with the same `user_id`, and
        // the whole list is redrawn.
        adapter.setOnItemClickListener { _, view, position ->
            MineOtherAct.followChange = { userBean: UserBean ->
                adapter.data.forEach{
                    if (it.user_id ==  userBean.user_id){
                        it.i_to_list = userBean.is_follow.toString()
                    }
                }
                adapter.notifyDataSetChanged()
            }
            MineOtherAct.start(act,adapter.getItem(position).user_id)
        }
        loadListData()

        // 取关，关注
        adapter.setOnItemChildClickListener { baseQuickAdapter, view, position ->
            val bean = adapter.getItem(position)
            // Visibility changes here happen at once, before the request returns. The bean's
            // `i_to_list` changes only in the success callback, and the next rebind in `convert`
            // draws from the bean.
            when (view.id) {
                // Unfollow from the mutual state. On success it posts false to "user_follow" and
                // null to "mine_refresh", and marks the bean "0". The row then shows the follow
                // button.
                R.id.tv_mutual_follow -> {
                    liveApi.unFollowAnchor(bean.user_id).bindMain(act).normalSub({
                        showNormalToast("取关成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        LiveEventBus.get<Boolean>("user_follow").post(false)
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        bean.i_to_list = "0"
                    })
                    adapter.getViewByPosition(position, R.id.tv_mutual_follow)?.visibility =
                        View.INVISIBLE
                    adapter.getViewByPosition(position, R.id.tv_cancel_follow)?.visibility =
                        View.VISIBLE
                }
                // Same unfollow path as the mutual case, but it hides the one-way "followed"
                // button.
                R.id.tv_followed -> {
                    liveApi.unFollowAnchor(bean.user_id).bindMain(act).normalSub({
                        showNormalToast("取关成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        LiveEventBus.get<Boolean>("user_follow").post(false)
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        bean.i_to_list = "0"
                    })
                    adapter.getViewByPosition(position, R.id.tv_followed)?.visibility = View.INVISIBLE
                    adapter.getViewByPosition(position, R.id.tv_cancel_follow)?.visibility =
                        View.VISIBLE
                }
                // Follow, or follow back. On success it posts true and marks the bean "1". For
                // example, with `list_to_i` "1" the mutual button appears, which matches the
                // ("1","1") case a later `convert` would choose.
                R.id.tv_cancel_follow -> {
                    liveApi.followAnchor(bean.user_id).bindMain(act).normalSub({
                        showNormalToast("关注成功！", Toast.LENGTH_SHORT, Gravity.CENTER)
                        LiveEventBus.get<Boolean>("user_follow").post(true)
                        LiveEventBus.get<Any>("mine_refresh").post(null)
                        bean.i_to_list = "1"
                    })
                    adapter.getViewByPosition(position, R.id.tv_cancel_follow)?.visibility =
                        View.INVISIBLE
                    if (bean.list_to_i == "1") {
                        adapter.getViewByPosition(position, R.id.tv_mutual_follow)?.visibility =
                            View.VISIBLE
                    } else {
                        adapter.getViewByPosition(position, R.id.tv_followed)?.visibility =
                            View.VISIBLE
                    }
                }
                // Opens the fan-removal dialog with this row's avatar and id. Nothing in this file
                // changes the row afterwards.
                R.id.iv_del_fans -> {
                    DelFasDia.newInstance(
                        bean.headimg,
                        bean.user_id
                    ).show(childFragmentManager)
                }
            }
        }
    }

    override fun loadListData() {
        // Re-read on every load, so the kind always matches the fragment's arguments.
        type = getIntArgument(TYPE)
        followList.clear()
        liveApi.followList(
            type.toString(),
            page.toString(), page_size.toString(), AppBiz.searchContent
        ).bindMain(this).normalSub({
            // Only an empty first page shows the empty layout. An empty list on a later page falls
            // through and passes an empty page to `loadSuccess`.
            if (it.data?.list.isNullOrEmpty() && page == 1) {
                lv?.showEmpty(R.layout.layout_empty_gift_view)
            } else {
                // Each row is copied with the list kind stamped in as a string. `convert` uses it
                // to choose button text and whether to show the delete icon.
                it.data!!.list.forEach { data ->
                    followList.add(
                        FollowUserBean(
                            data.user_id,
                            data.nick_name,
                            data.description,
                            data.headimg,
                            data.i_to_list,
                            data.list_to_i,
                            type.toString()
                        )
                    )
                }
                loadSuccess(followList)
            }
        })
    }

    /**
     * Works like `loadListData`, but first resets `page` to 1 so the current
     * `AppBiz.searchContent` query starts from the first page.
     */
    fun search() {
        type = getIntArgument(TYPE)
        followList.clear()
        page=1
        liveApi.followList(
            type.toString(),
            page.toString(), page_size.toString(), AppBiz.searchContent
        ).bindMain(this).normalSub({
            if (it.data?.list.isNullOrEmpty() && page == 1) {
                lv?.showEmpty(R.layout.layout_empty_gift_view)
            } else {
                it.data!!.list.forEach { data ->
                    followList.add(
                        FollowUserBean(
                            data.user_id,
                            data.nick_name,
                            data.description,
                            data.headimg,
                            data.i_to_list,
                            data.list_to_i,
                            type.toString()
                        )
                    )
                }
                loadSuccess(followList)
            }
        })
    }

    /**
     * Groups a user list with follow and fan counts kept as strings.
     */
    class FollowUserListBean {
        var list: MutableList<FollowUserBean> = mutableListOf()
        var follow_num: String = ""
        var fans_num: String = ""
    }

    class FollowUserBean(
        var user_id: String,
        var nick_name: String,
        var description: String = "",
        var headimg: String,
        var i_to_list: String = "",
        var list_to_i: String = "",
        var type: String = ""
    ) : IRVListBean, Serializable

    class FollowUserAdapter : BaseQuickAdapter<FollowUserBean, MyViewHolder>(
        R.layout.item_follow_user
    ) {
        init {
            // Registers these four views so taps on them reach `setOnItemChildClickListener`
            // instead of the row click.
            addChildClickViewIds(
                R.id.tv_mutual_follow, R.id.tv_followed,
                R.id.tv_cancel_follow, R.id.iv_del_fans
            )

        }

        /**
         * Binds avatar, name and bio. An empty bio shows a placeholder line.
         */
        override fun convert(holder: MyViewHolder, item: FollowUserBean) {
            holder.setImageUrl(R.id.iv_user_avatar, item.headimg)
            holder.setText(R.id.tv_user_nickname, item.nick_name)

            holder.setText(
                R.id.tv_user_introduce,
                item.description.ifEmpty { "这个人很懒，什么都没有写~" }
            )

            // i_to_list 我是否关注对方
            // list_to_i 对方是否关注我

            // 无关系
            if (item.i_to_list == "0" && item.list_to_i == "0") {
                holder.setVisible(R.id.tv_mutual_follow, false)
                holder.setVisible(R.id.tv_followed, false)
                holder.setVisible(R.id.tv_cancel_follow, true)
            }

            // 互关
            if (item.i_to_list == "1" && item.list_to_i == "1") {
                holder.setVisible(R.id.tv_mutual_follow, true)
                holder.setVisible(R.id.tv_followed, false)
                holder.setVisible(R.id.tv_cancel_follow, false)
            }

            // 我关注他
            if (item.i_to_list == "1" && item.list_to_i == "0") {
                holder.setVisible(R.id.tv_mutual_follow, false)
                holder.setVisible(R.id.tv_followed, true)
                holder.setVisible(R.id.tv_cancel_follow, false)
            }

            // 他关注我
            if (item.i_to_list == "0" && item.list_to_i == "1") {
                holder.setVisible(R.id.tv_mutual_follow, false)
                holder.setVisible(R.id.tv_followed, false)
                holder.setVisible(R.id.tv_cancel_follow, true)
            }

            // For kind "1" the delete icon is removed and the button reads "关注" (follow). For any
            // other kind the icon is shown and the button reads "回关" (follow back).
            if (item.type == "1") {
                holder.setGone(R.id.iv_del_fans, true)
                holder.setText(R.id.tv_cancel_follow, "关注")
            } else {
                holder.setGone(R.id.iv_del_fans, false)
                holder.setText(R.id.tv_cancel_follow, "回关")
            }
        }
    }

}
