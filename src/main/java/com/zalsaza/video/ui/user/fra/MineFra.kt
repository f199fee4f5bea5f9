/*
 * Shows the signed-in user's profile screen: a collapsing header filled from the mineInfo request,
 * above a pager of four child pages whose tab titles carry counts from that same response.
 * loadData is the only path that fetches the profile. It runs at start-up, on pull-to-refresh and
 * on every "mine_refresh" event, and on success it stores the bean in userBean and hands it to
 * setUI. The child lists load lazily: the first after a short delay, the others when their page is
 * selected. Click handlers open other screens using userBean, the displayed counts or UserBiz
 * flags that setUI keeps current.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.base.FragmentPageAdapter
import a.tlib.utils.AppUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getString
import a.tlib.utils.gone
import a.tlib.utils.load
import a.tlib.utils.setPageSelectLis
import a.tlib.utils.setSingClick
import a.tlib.utils.show
import a.tlib.utils.showGone
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub

import android.view.View

import com.gyf.immersionbar.ImmersionBar
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.QiYuHelper
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.user.act.AuthAct
import com.zalsaza.video.ui.user.act.AuthenticationAct
import com.zalsaza.video.ui.user.act.EditMineAct
import com.zalsaza.video.ui.user.act.EditMineIntroductionAct
import com.zalsaza.video.ui.user.act.FollowUserAct
import com.zalsaza.video.ui.user.act.InviteAct
import com.zalsaza.video.ui.user.act.SettingAct
import com.zalsaza.video.ui.user.act.YouboGardenAct
import com.zalsaza.video.ui.user.dialog.IdentityCardDia
import com.zalsaza.video.util.userCommonOptions
import kotlinx.android.synthetic.main.fra_mine.*
import kotlin.math.abs

class MineFra: BaseFragment() {
    override fun getLayoutId() = R.layout.fra_mine
    /**
     * Order matters: indices 0 to 2 must be MineChildFra because the page listener casts them,
     * index 3 is the upload page, and the four tab titles follow the same order.
     */
    val fraList = mutableListOf<BaseFragment>()
    /**
     * Assigned only in setUI, so it stays uninitialised until the first successful profile
     * response.
     */
    lateinit var titles :Array<String>
    /**
     * Null until the first response with data, and the copy click does nothing while it is null.
     */
    var userBean: UserBean? = null

    override fun initImmersionBar() {
        ImmersionBar.setTitleBar(this, (toolbar))
        ImmersionBar.setStatusBarView(this, statusBarView)
        ImmersionBar.with(this).statusBarColor(R.color.transparent).statusBarDarkFont(true).init()
    }

    override fun initView() {
        fraList.add(MineChildFra.newInstance(1, true))
        fraList.add(MineChildFra.newInstance(2,true))
        fraList.add(MineChildFra.newInstance(3,true))
        fraList.add(VideoUploadFra.newInstance())

        srl.setOnRefreshListener {
            loadData()
            // Posts the page index plus one, so page 0 sends 1, matching the type numbers given to
            // the first three children, and the upload page sends 4.
            LiveEventBus.get("mine_video_refresh", Int::class.java).post(vp.currentItem + 1)
        }
        srl.setEnableLoadMore(false)
        vp.adapter = FragmentPageAdapter(childFragmentManager, fraList)
        // The isAdded check skips pages not yet attached, and position < 3 keeps the cast away
        // from VideoUploadFra at index 3.
        vp.setPageSelectLis {position->
            if(fraList[position].isAdded)
            {
                if(position < 3){
                    (fraList[position] as MineChildFra).loadListData()
                }
            }
        }

        // Gives the adapter 300 ms to attach the first child; if it is still not added by then,
        // its list waits until that page is selected again.
        vp.postDelayed({
            if(fraList[0].isAdded)
            {
                (fraList[0] as MineChildFra).loadListData()
            }
        },300)
        toolbar.setContentInsetsAbsolute(0, 0)
        // fade in the collapsed name once the app bar is mostly scrolled away
        appbarlayout.addOnOffsetChangedListener { appBarLayout, verticalOffset ->
            val alpha = abs(1f * verticalOffset) / appBarLayout.totalScrollRange

            // alpha runs from 0 when fully expanded to 1 when fully collapsed; above 0.8 the
            // name's opacity is rescaled, so 0.8 gives 0, 0.9 gives 0.5 and 1 gives 1.
            if (alpha > 0.8) {
                tv_name2.visibility = View.VISIBLE
                tv_name2.alpha = (1 - (1 - alpha) * 5)
            } else {
                tv_name2.visibility = View.GONE
            }

        }

        setClick()
        loadData()
        // The observer is tied to this fragment's lifecycle, so events arrive only while it is
        // active.
        LiveEventBus.get<Any>("mine_refresh").observe(this){
            loadData()
        }
        LiveEventBus.get<Any>("VIDEO_PLAY_STATUS").post(1)
    }

    fun loadData(){
        // When logged out nothing is requested and the header keeps whatever it last showed.
        if(UserBiz.isLogin) {

            bindMain(liveApi.mineInfo(UserBiz.userId),this)
                .normalSub(srl =srl,onSucc = {
                    if (it.data != null) {
                        // A response with null data leaves both userBean and the UI unchanged.
                        userBean = it.data
                        setUI(userBean)
                    }
                    Unit
                })

        }
    }

    private fun setUI(userBean: UserBean?) {
        if(userBean != null){
            iv_head.load(context, userBean.headimg, userCommonOptions)
            tv_name.text = userBean.nick_name
            tv_name2.text = userBean.nick_name
            tv_account.text = "优链号 " + userBean.fast_code
            tv_sign.text = userBean.description
            tv_follow_num.text = userBean.follow_num
            tv_fans_num.text = userBean.fans_num
            // Hidden while empty, shown again on a later refresh with a value.
            if(userBean.constellation.isEmpty()){
                tv_constellation.gone(true)
            } else{
                tv_constellation.show()
                tv_constellation.text = userBean.constellation
            }
            // The age text is set even when empty, but the view is hidden in that case; sex
            // follows the same show-or-hide pattern, and only value 2 marks the view selected.
            tv_age.showGone(userBean.age.isNotEmpty())
            tv_age.text = userBean.age +"岁"
            tv_sex.showGone(userBean.sex>0)
            tv_sex.text = userBean.sexText
            tv_sex.isSelected = userBean.sex == 2
            // The titles are rebuilt and the tab strip is rebound on every load, so the counts
            // track the latest response.
            titles = arrayOf("作品"+userBean.owner_videos_num, "喜欢"+userBean.like_num, "私密"+userBean.secret_num, "上传进度"+userBean.review_num)
            tl.setViewPager(vp, titles)

            //是否认证
            UserBiz.isAuth = userBean.is_auth
            if(UserBiz.isAuth){
                tv_is_auth.show()
                tv_auth.gone()
                tv_auth2.gone()
            }else{
                tv_is_auth.gone()
                tv_auth.show()
                tv_auth2.text=userBean.auth_tips
                tv_auth2.show()
            }

            //用户等级
            if(userBean.rank_name.isNotEmpty()){
                tv_level.text=userBean.rank_name
            }else{
                tv_level.text="平民"
            }

        }
    }

    private fun setClick() {
        iv_service.setSingClick {
            QiYuHelper.startChatUI(act,null)

        }
        iv_invite.setSingClick {
            InviteAct.start(act)
        }
        iv_setting.setSingClick {
            SettingAct.start(act)
        }
        iv_head.setSingClick {

        }
        tv_edit_mine.setSingClick {
            EditMineAct.start(act)
        }
        // Both views share one handler; it reads UserBiz.isAuth, which holds its earlier value
        // until setUI first runs.
        setSingClick(tv_auth, tv_auth2){
            if(UserBiz.isAuth){
                AuthAct.start(act)
            }else{
                AuthenticationAct.start(act)
            }

        }
        tv_sign.setSingClick {
            EditMineIntroductionAct.start(act,tv_sign.getString())
        }
        //优链花园
        rl_Garden.setSingClick {
            YouboGardenAct.start(act)
        }

        iv_copy.setSingClick {
            userBean?.let {
                AppUtil.setCopy(it.fast_code)
                ToastUtil.success("复制成功!")
            }

        }
        ll_follow_fans.setSingClick {
            // Passes the counts as currently displayed, i.e. from the last successful load.
            FollowUserAct.start(act,tv_follow_num.text.toString(),tv_fans_num.text.toString())
        }

        //查看身份信息
        tv_is_auth.setSingClick {
            // Identity details come from UserBiz, not from the fetched userBean.
            IdentityCardDia.newInstance(UserBiz.id_number,UserBiz.id_name).show(fragmentManager)
        }
    }


    companion object {
        @JvmStatic
        fun newInstance() = MineFra()
    }
}
