/*
 * Shows search results for one keyword as a list of users and a two-column grid of short videos,
 * with the type argument deciding which of them appear. newInstance stores the type in the
 * fragment's arguments, and initView reads it back before calling loadDataList. loadDataList wires
 * both RecyclerViews, clears the lists, requests page one for AppBiz.searchContent and fills the
 * adapters from the response. Follow taps call the follow API and post the changed user on the
 * refresh_search_user_follow bus. refreshUI and the followChange callback copy follow states back
 * into userList by user_id.
 */
package com.zalsaza.video.ui.video.fra

import a.tlib.base.BaseFragment
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.getIntArgument
import a.tlib.utils.gone
import a.tlib.utils.setPaddingPT
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.recyclerDecoration.GridSpaceItemDecoration

import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.donkingliang.labels.LabelsView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.AppBiz
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.user.act.MineOtherAct
import com.zalsaza.video.ui.video.act.VideoAct
import com.zalsaza.video.util.goodsCommonOptions
import com.zalsaza.video.util.userCommonOptions
import kotlinx.android.synthetic.main.fra_search_result_list.*

import java.io.Serializable

class SearchResultListFra : BaseFragment() {
    override fun getLayoutId() = R.layout.fra_search_result_list

    companion object {
        private const val TYPE = "type"

        /**
         * The type goes into the fragment arguments rather than a constructor parameter, since
         * Android restores arguments when it recreates a fragment.
         */
        @JvmStatic
        fun newInstance(type: Int): SearchResultListFra{
            val fragment = SearchResultListFra()
            val bundle = Bundle()
            IntentUtil.fillBundleArguments(bundle, arrayOf<Pair<String, Any?>>(TYPE to type))
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Stays 0 until initView reads the argument. For 0, or any value other than 4, 5 or 6, the
     * response matches no branch of the when in loadDataList, so nothing is listed.
     */
    private var type = 0

    override fun initView() {
        type = getIntArgument(TYPE)
        loadDataList()
    }

    /**
     * userList backs the user adapter and never holds more than three users per load.
     */
    private val userList = mutableListOf<UserBean>()
    var userAdapter = UserSearchResultAdapter()
    private val videoList = mutableListOf<ShortVideoBean>()
    private val videoAdapter = VideoSearchResultAdapter()
    /**
     * Reset to 1 on every load, and advanced only after a response with at least one user or
     * video.
     */
    private var page = 1

    fun loadDataList() {
        // A page the pager has not added yet has no views: it loads in initView once added.
        if (view == null) return
        // The type is read again here because loadDataList is public.
        type = getIntArgument(TYPE)
        page = 1
        val keyword = AppBiz.searchContent
        userList.clear()
        videoList.clear()
        rv_users.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        rv_users.adapter = userAdapter
        // The callback is replaced on each row click. The profile screen opened next reports its
        // follow change through it, every userList entry with that user_id takes the new
        // is_follow, and all rows rebind.
        userAdapter.setOnItemClickListener { _, _, position ->
            MineOtherAct.followChange = {
                for(user in userList){
                    if(user.user_id == it.user_id){
                        user.is_follow = it.is_follow
                    }
                }
                userAdapter.notifyDataSetChanged()
            }
            MineOtherAct.start(act, userAdapter.getItem(position).user_id)
        }
        userAdapter.setOnItemChildClickListener { _, view, position ->
            val item = userAdapter.getItem(position)
            when(view.id){
                R.id.iv_follow1 -> {
                    // On success the item is marked followed and posted on the bus, so other
                    // listeners can sync the same user.
                    bindMain(liveApi.followAnchor(item.user_id), act).normalSub({
                        showNormalToast("关注成功！", 0, Gravity.CENTER)
                        item.is_follow = 1
                        LiveEventBus.get<Any>("refresh_search_user_follow").post(item)
                    })
                    // The two icons are swapped at once, outside the success callback, so the row
                    // changes before the request returns.
                    userAdapter.getViewByPosition(position, R.id.iv_follow1)?.visibility = View.INVISIBLE
                    userAdapter.getViewByPosition(position, R.id.iv_followed)?.visibility = View.VISIBLE
                }

                R.id.iv_followed -> {
                    // Mirrors the follow branch: on success is_follow becomes 0 and the item is
                    // posted on the same bus channel.
                    bindMain(liveApi.unFollowAnchor(item.user_id), act).normalSub({
                        showNormalToast("取关成功！", 0, Gravity.CENTER)
                        item.is_follow = 0
                        LiveEventBus.get<Any>("refresh_search_user_follow").post(item)
                    })
                    userAdapter.getViewByPosition(position, R.id.iv_followed)?.visibility = View.INVISIBLE
                    userAdapter.getViewByPosition(position, R.id.iv_follow1)?.visibility = View.VISIBLE
                }
            }
        }
        rv_videos.layoutManager = GridLayoutManager(context, 2)
        rv_videos.setPaddingPT(10, 10, 10, 10)
        // loadDataList can run many times on the same views, and without this check every call
        // would stack another spacing decoration.
        if (rv_videos.itemDecorationCount == 0) {
            rv_videos.addItemDecoration(GridSpaceItemDecoration(20, false))
        }
        rv_videos.adapter = videoAdapter
        // The whole adapter data and the tapped index go to the video screen, so it can open at
        // the chosen video.
        videoAdapter.setOnItemClickListener { _, _, position ->
            VideoAct.start(act, videoAdapter.data, position)
        }
        lv.showLoading()
        bindMain(liveApi.search(type.toString(), keyword, page.toString()), this).normalSub({
            if(it.data != null){
                lv.showContent()
                // When both lists are empty the empty layout is shown for every type, even where
                // only one list would appear.
                if(it.data!!.search_user.isNullOrEmpty() && it.data!!.search_live.isNullOrEmpty()){
                    lv.showEmpty(R.layout.layout_empty_gift_view)
                }else{
                    page++
                    when(type){
                        // Type 4 shows only users and hides the video section, even if the
                        // response has videos.
                        4 -> {
                            ll_video.gone(true)
                            if(it.data!!.search_user.isNullOrEmpty()){
                                lv.showEmpty(R.layout.layout_empty_gift_view)
                            }else{
                                // show at most three users
                                val to = if(it.data!!.search_user.size < 3) it.data!!.search_user.size else 3
                                // to is the smaller of the list size and 3. With 5 users, indices
                                // 0, 1 and 2 are copied; with 2 users, only 0 and 1.
                                for(i in 0 until to){
                                    userList.add(it.data!!.search_user[i])
                                }
                                userAdapter.setList(userList)
                            }
                        }

                        // Type 5 hides the user section and lists every returned video, with no
                        // cap.
                        5 -> {
                            ll_user.gone(true)
                            if(it.data!!.search_live.isNullOrEmpty()){
                                lv.showEmpty(R.layout.layout_empty_gift_view)
                            }else{
                                videoList.addAll(it.data!!.search_live)
                                videoAdapter.setList(videoList)
                            }
                        }

                        // Type 6 shows or hides each section on its own. Both sections empty never
                        // reaches here, because the check above has already shown the empty
                        // layout.
                        6 -> {
                            if(it.data!!.search_user.isNullOrEmpty()) {
                                ll_user.gone(true)
                            }else{
                                ll_user.gone(false)
                                val to = if(it.data!!.search_user.size < 3) it.data!!.search_user.size else 3
                                for(i in 0 until to){
                                    userList.add(it.data!!.search_user[i])
                                }
                                userAdapter.setList(userList)
                            }

                            if(it.data!!.search_live.isNullOrEmpty()) {
                                ll_video.gone(true)
                            }else{
                                ll_video.gone(false)
                                videoList.addAll(it.data!!.search_live)
                                videoAdapter.setList(videoList)
                            }
                        }
                    }
                }
            }
        })
    }

    class UserSearchResultAdapter: BaseQuickAdapter<UserBean, MyViewHolder>(R.layout.item_search_result_user){

        init {
            // Registers the two icons so that taps on them reach the fragment's
            // setOnItemChildClickListener instead of the row click.
            addChildClickViewIds(R.id.iv_follow1, R.id.iv_followed)
        }

        override fun convert(holder: MyViewHolder, item: UserBean) {
            val tagList = mutableListOf<String>()
            holder.setImageUrl(R.id.iv_user_avatar, item.headimg, userCommonOptions)
            holder.setText(R.id.tv_user_name, item.nick_name)
            // Only is_follow equal to 1 counts as followed. Any other value shows the follow icon.
            if(item.is_follow == 1){
                holder.setVisible(R.id.iv_followed, true)
                holder.setVisible(R.id.iv_follow1, false)
            }else{
                holder.setVisible(R.id.iv_followed, false)
                holder.setVisible(R.id.iv_follow1, true)
            }
            // Tags are rebuilt per bind in the order age, verified label, constellation. Empty or
            // missing age and constellation are skipped, so a row may show no tags.
            if(!item.age.isNullOrEmpty()) tagList.add(item.age)
            if(item.is_auth) tagList.add("已认证")
            if(!item.constellation.isNullOrEmpty()) tagList.add(item.constellation)
            holder.getView<LabelsView>(R.id.lv_user).setLabels(tagList)
        }

    }

    class VideoSearchResultAdapter: BaseQuickAdapter<ShortVideoBean, MyViewHolder>(R.layout.item_search_result_video){
        override fun convert(holder: MyViewHolder, item: ShortVideoBean) {
            holder.setText(R.id.tv_content, item.title)
            holder.setImageUrl(R.id.iv, item.cover_url, goodsCommonOptions)
            holder.setText(R.id.tv_like, item.like_num.toString())
            // The author may be null, and then null is passed to the avatar loader.
            holder.setImageUrl(R.id.iv_user_avatar, item.user?.headimg, userCommonOptions)
            holder.setText(R.id.tv_user_name, "@${item.user?.nick_name}")
        }

    }

    /**
     * Holds the two result lists. Both start empty rather than null.
     */
    class SearchResultListBean: Serializable {
        var search_user: MutableList<UserBean> = mutableListOf()
        var search_live: MutableList<ShortVideoBean> = mutableListOf()
    }

    /**
     * Updates is_follow on every userList entry whose user_id matches, then rebinds all rows. A
     * user who is not among the listed users changes nothing visible.
     */
    fun refreshUI(userBean: UserBean) {
        for(bean in userList){
            if(bean.user_id == userBean.user_id){
                bean.is_follow = userBean.is_follow
            }
        }
        userAdapter.notifyDataSetChanged()
    }
}
