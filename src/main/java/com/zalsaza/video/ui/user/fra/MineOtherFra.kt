/*
 * Shows another user's profile: a collapsing header with avatar, name, counts and follow controls
 * above a two-tab pager of child lists. initView wires the pager, the scroll fade and the clicks,
 * then loads the profile for the "id" argument only when the user is logged in. loadData fills the
 * header, caches the result in userBean and rebuilds the tabs with counts. The follow and unfollow
 * handlers reuse userBean's user_id, swap the two buttons and report the change through
 * followChange and a "user_follow" event.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.show
import a.tlib.utils.gone
import a.tlib.utils.showGone
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.setPageSelectLis
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.LiveBiz
import com.zalsaza.video.biz.OneLoginBiz
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.main.MainActivity
import com.zalsaza.video.ui.user.act.ChatAct
import com.zalsaza.video.util.userCommonOptions
import com.zalsaza.video.widget.MainViewPager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import android.os.Bundle
import android.view.View
import kotlinx.android.synthetic.main.fra_mine_other.*
import kotlin.math.abs

class MineOtherFra : BaseFragment() {
    override fun getLayoutId() = R.layout.fra_mine_other
    var userBean: UserBean? = null
    var followChange: ((UserBean) -> Unit)? = null
    private var flag = true
    /**
     * Filled from the "id" argument in initView; it stays empty when the fragment comes from the
     * no-argument newInstance.
     */
    private var userId=""
    lateinit var fraList: MutableList<MineChildFra>
    lateinit var titles: Array<String>
    override fun initView() {
        userId = getStringArgument(ID)
        fraList = mutableListOf(
            MineChildFra.newInstance(1),
            MineChildFra.newInstance(2)
        )
        titles = arrayOf("作品", "喜欢")
        vp.adapter = FragmentPageAdapter(childFragmentManager, fraList)
        // An empty id shows the back button, and a given id hides it.
        if (userId.isEmpty()) {
            iv_back.show(true)
        } else {
            iv_back.show(false)
        }
        // The list reloads on selection only when that child fragment is already added, so an
        // early page change does nothing.
        vp.setPageSelectLis { position ->
            if (fraList[position].isAdded) {
                fraList[position].loadListData()
            }
        }
        toolbar.setContentInsetsAbsolute(0, 0)
        appbarlayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val absoff = abs(verticalOffset * 1.0f)
            val total = appBarLayout.getTotalScrollRange()
            // Fraction of the header scrolled away. Above 0.8 the second name fades in from 0 to
            // 1; for example, with total 500 and offset -450, alpha is 0.9 and the view's alpha is
            // 1 - 0.1 * 5 = 0.5.
            val alpha = absoff / total
            if (alpha > 0.8) {
                tv_name2.visibility = View.VISIBLE
                tv_name2.alpha = 1 - (1 - alpha) * 5
            } else {
                tv_name2.visibility = View.GONE

            }
        }
        setClick()

        // Without a login no request is made, and the header keeps its layout defaults.
        if (UserBiz.isLogin) {//登录了
            loadData(userId)
        }
    }

    fun loadData(user_id: String? = null) {
        // Skips null or empty ids and the id already held in userBean, so repeated calls for the
        // same user do not refetch.
        if (user_id.isNullOrEmpty() || userBean?.user_id == user_id) return
        liveApi.mineInfo(user_id).bindMain(this@MineOtherFra).normalSub {
            it.data?.run {
                LiveBiz.videoUserId = it.data?.user_id ?: ""
                userBean = it.data
                iv_head.load(context, headimg, userCommonOptions)
                tv_name.text = nick_name
                tv_name2.text = nick_name
                // Only 0 counts as not followed; any other value shows the unfollow button.
                if (is_follow == 0) {
                    tv_follow.visibility = View.VISIBLE
                    tv_unfollow.visibility = View.GONE
                } else {
                    tv_follow.visibility = View.GONE
                    tv_unfollow.visibility = View.VISIBLE
                }
                tv_account.text = "优链号 ${fast_code}"
                tv_sign.text = description
                tv_follow_num.text = follow_num
                tv_fans_num.text = fans_num
                tv_age.showGone(it.data?.age?.isNotEmpty() == true)
                tv_age.text = "${it.data?.age}岁"
                // A sex above 0 shows the label, and 2 puts it in the selected state.
                tv_sex.showGone(it.data?.sex!! > 0)
                tv_sex.text = this.sexText
                tv_sex.isSelected = this.sex == 2
                // Counts are appended to the tab labels; for example, 12 videos and 3 likes give
                // "作品12" and "喜欢3".
                titles = arrayOf("作品${it.data?.owner_videos_num}", "喜欢${it.data?.like_num}")
                // New child fragments and a new adapter replace the ones built in initView, and
                // the tab strip is bound to the pager only at this point.
                fraList = mutableListOf(
                    MineChildFra.newInstance(1),
                    MineChildFra.newInstance(2)
                )
                vp.adapter = FragmentPageAdapter(childFragmentManager, fraList)
                tl.setViewPager(vp, titles)
                // The first tab loads after a 300 ms delay, and only if its fragment has been
                // added by then.
                vp.postDelayed({ if (fraList[0].isAdded) fraList[0].loadListData() }, 300)
            }
        }

    }

    private fun setClick() {
        iv_head.setSingClick { }
        tv_sign.setSingClick { }
        tv_follow.setSingClick {
            // A logged-out tap starts the one-login flow instead of sending the follow request.
            if (UserBiz.notLogin) {
                OneLoginBiz.start(act)
            } else {
                userBean?.run {
                    liveApi.followAnchor(user_id).bindMain(this@MineOtherFra).normalSub {
                        tv_follow.gone()
                        tv_unfollow.show()
                        // Updates the cached user after the request succeeds, then tells followChange
                        // and "user_follow" listeners; the unfollow handler mirrors this with 0.
                        userBean!!.is_follow = 1
                        followChange?.invoke(userBean!!)
                        LiveEventBus.get<Any>("user_follow").post(true)
                    }
                }
            }

        }
        tv_unfollow.setSingClick {
            userBean?.run {
                liveApi.unFollowAnchor(user_id).bindMain(this@MineOtherFra).normalSub {
                    tv_unfollow.gone()
                    tv_follow.show()
                    userBean!!.is_follow = 0
                    followChange?.invoke(userBean!!)
                    LiveEventBus.get<Any>("user_follow").post(false)
                }
            }
        }
        // Switches the host activity's main pager to its first page, which assumes the host is
        // MainActivity.
        iv_back.setSingClick {
            (act as MainActivity).findViewById<MainViewPager>(R.id.vp_main).currentItem = 0
        }
        tv_chat.setSingClick {
            userBean?.run {
                // Only the id and name from ChatInfo are passed to ChatAct; the C2C type set here
                // goes no further.
                val chatInfo = ChatInfo()
                chatInfo.type = TIMConversationType.C2C
                chatInfo.id = user_id
                chatInfo.chatName = nick_name
                ChatAct.start(act, chatInfo.id, chatInfo.chatName)
            }
        }
        iv_more.setSingClick {
            CommonWebActivity.startAct(act, H5Url.REPORT_URL)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance() =
            MineOtherFra().apply {}

        /**
         * Bundle key that initView reads back into userId.
         */
        private const val ID = "id"
        /**
         * Stores the user id under ID so that initView loads that profile.
         */
        @JvmStatic
        fun newInstance(id: String) =
            MineOtherFra().apply {
                arguments = Bundle().apply {
                    IntentUtil.fillBundleArguments(this, arrayOf<Pair<String, Any?>>(ID to id))
                }
            }
    }


}
