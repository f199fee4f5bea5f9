/*
 * Shows a user's team: a header with liveness totals, star-level counts and the referrer, plus a
 * paged, filterable and sortable list of members. onViewInited reads the target user id, wires the
 * filter popup, row clicks and sort headers, then calls loadDetailData, which fills the header and
 * only on success calls loadListData. The filter and sort fields are shared state: the dialog and
 * the three sort headers change them and call refresh, and loadListData sends all of them with
 * every page request.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseRVAct
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.AppUtil
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStarStr
import a.tlib.utils.ToastUtil
import a.tlib.utils.load
import a.tlib.utils.setMarginPT
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.RequestMap
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.loading.LoadingDia
import android.app.Activity
import android.view.View
import com.hjq.permissions.OnPermission
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.ruffian.library.widget.RTextView
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.model.TeamFilterBean
import com.zalsaza.video.model.TeamManageListBean
import com.zalsaza.video.model.UserBean
import com.zalsaza.video.ui.user.dialog.TeamFilterDia
import com.zalsaza.video.util.userCommonOptions
import kotlinx.android.synthetic.main.act_team_manage.*

/**
 * 团队管理
 */
class TeamManageAct : BaseRVAct<TeamManageListBean, TeamManageAct.TeamManageAdapter>() {

    // Set from show_next_user in the detail response; rows are only bound after it is set, because
    // the list loads only after the detail succeeds.
    private var isShowNextUser = false
    var userId = ""
    // Referrer from the detail response; null means there is none, so tapping ll_team_user opens
    // the binding screen.
    private var userBean: UserBean? = null

    //等级筛选 0-全部 1-少侠 2-掌门 3-宗师 4-盟主（筛选项id减10）
     var star_id=0
    //是否认证（0-全部 1-已认证 2-未认证）
     var is_auth=0
//    根据用户活跃度排序（   0-不操作   1-倒序   2-正序）
     var liveness_sort=3
//    根据用户总活跃度排序（  0-不操作   1-倒序   2-正序）
     var total_liveness_sort=0
//  根据用户有效/无效排序（  0-不操作   3-无效->有效~   4-有效->无效~）
     var valid_sort=0

    // Shown only while page 1 loads, see loadListData.
    private val loadingDia = LoadingDia.newInstance()
    override fun getLayoutId() = R.layout.act_team_manage
    override var adapter = TeamManageAdapter()

    inner class TeamManageAdapter :
        BaseTAdapter<TeamManageListBean>(R.layout.item_team_manage) {

        // These ids must be registered here or setOnItemChildClickListener in onViewInited never
        // receives their clicks.
        init {
            addChildClickViewIds(
                R.id.tv_call,
                R.id.ll_their_team,
                R.id.iv_user_head,
                R.id.tv_copy
            )
        }

        override fun convert(holder: MyViewHolder, item: TeamManageListBean) {
            holder.setText(R.id.tv_user_name, item.nick_name)
            // Only the displayed number goes through getStarStr(3, 4); copy and call use the
            // unmodified mobile_phone.
            holder.setText(R.id.tv_phone, item.mobile_phone.getStarStr(3, 4))
            holder.setImageUrl(R.id.iv_user_head, item.headimg, userCommonOptions)
            holder.setImageUrl(R.id.iv_star, item.cover_img)
            // Shown as valid count, then invalid count, separated by a slash.
            holder.setText(R.id.tv_people_num, "${item.valid_num}/${item.invalid_num}")
            holder.setText(R.id.tv_user_liveness, item.base_liveness)
            holder.setText(R.id.tv_tribe_liveness, item.team_base_liveness)
            // Hides or shows each row's link into that member's own team.
            holder.setVisible(R.id.ll_their_team, isShowNextUser)
            holder.setText(
                R.id.tv_time,
                DateUtil.dateSimpleFormat(item.created_at, "yyyy-MM-dd HH:mm")
            )
        }
    }

    override fun onViewInited() {
        setTitle("团队管理",1)
        // The !! throws if the extra is missing; start always supplies it.
        userId = intent.getStringExtra(USER_ID)!!
        // Viewing someone else's team hides the top header block.
        if (userId != UserBiz.userId) {
            rl_top_content.visibility = View.GONE
            setTitle("团队管理",1)
        }

        setRightClick("筛选") {
            TeamFilterDia(this, filterList).run {
                showPopupWindow(titleBar!!.tv_right)
                // Copies the dialog's result back into filterList so reopening shows the same
                // checks, then derives the two filter values; header rows with ids -1 and -2 match
                // neither test, and if several rows in a group are checked the last one wins.
                okLis = { data ->
                    filterList.clear()
                    filterList.addAll(data)
                    data.forEach {
                        // Status ids 0 to 2 map directly onto is_auth.
                        if (it.check && it.id >= 0 && it.id <= 2) {
                            is_auth = it.id
                        }
                        // Level ids are offset by 10, so checking id 13 gives star_id 3.
                        if(it.check && it.id >=10){
                            star_id=it.id-10
                        }
                    }
                    refresh()
                }
            }
        }
        lv?.setEmptyTextImg("暂无记录", R.drawable.layout_empty_team)
        rv.setMarginPT(0, 14)
        adapter.setOnItemChildClickListener { _, view, position ->
            val item = adapter.getItem(position)
            when (view.id) {
                R.id.iv_user_head -> MineOtherAct.start(act, item.user_id)

                R.id.tv_copy -> {
                    AppUtil.setCopy(item.mobile_phone)
                    ToastUtil.success("复制成功")
                }

                // Opens another instance of this screen for the tapped member's team.
                R.id.ll_their_team -> start(act, item.user_id)
                R.id.tv_call -> {
                    // The call starts only when CALL_PHONE is granted; a denial does nothing.
                    XXPermissions.with(this)
                        .permission(Permission.CALL_PHONE)
                        .request(object : OnPermission {
                            override fun hasPermission(granted: MutableList<String>?, all: Boolean) {
                                AppUtil.callPhone(act, item.mobile_phone)//呼叫电话
                            }

                            override fun noPermission(
                                denied: MutableList<String>?,
                                never: Boolean
                            ) {
                            }

                        })
                }
            }
        }

        //默认选中活跃排序
        tv_user_liveness.isSelected =true
        // Header detail loads first; it triggers the first list page itself.
        loadDetailData()
        showLoading()
        setClick()

    }

    private fun setClick() {
        //根据用户的活跃度排序
        tv_user_liveness.setSingClick {
            // select() clears the other two headers, so only one sort shows as active.
            tv_user_liveness.select()
            // Only one sort is sent at a time: choosing this one resets the other two to 0.
            total_liveness_sort=0
            valid_sort=0
            // liveness_sort starts at 3, so the first tap goes to the else branch and sets 1; the
            // next sets 2, then taps alternate 1 and 2. Once another header resets it to 0, the
            // next tap here sets 2.
            if(liveness_sort < 2){
                liveness_sort=2
                tv_user_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort3))
            }else{
                liveness_sort=1
                tv_user_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort2))
            }
            refresh()
        }
        //根据用户总活跃度排序
        tv_tribe_liveness.setSingClick {
            tv_tribe_liveness.select()
            liveness_sort=0
            valid_sort=0
            if(total_liveness_sort < 2){
                total_liveness_sort=2
                tv_tribe_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort3))
            }else{
                total_liveness_sort=1
                tv_tribe_liveness.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort2))
            }
            refresh()
        }

        //根据用户有效 无效排序
        tv_valid.setSingClick {
            tv_valid.select()
            liveness_sort=0
            total_liveness_sort=0
            // valid_sort starts at 0, so the first tap sets 4; the next sets 3 because 4 > 3, then
            // 3 > 3 fails and it returns to 4.
            if(valid_sort > 3){
                valid_sort=3
                tv_valid.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort3))
            }else{
                valid_sort=4
                tv_valid.helper.setIconSelectedRight(getDrawable(R.drawable.team_sort2))
            }
            refresh()
        }

        //查看推荐人主页，无推荐人时去绑定
        ll_team_user.setSingClick {
            val userBean = userBean
            if (userBean!=null) {
                MineOtherAct.start(act, userBean.user_id)
            }else {
                RelationshipBindingAct.start(act)
            }
        }
    }

    // Clears all three sort headers, then marks the receiver as selected.
    private fun RTextView.select(){
        tv_user_liveness.isSelected =false
        tv_tribe_liveness.isSelected =false
        tv_valid.isSelected =false
        isSelected = true
    }

    // Fetches the header data for userId; on failure only a toast appears and the list is never
    // requested.
    private fun loadDetailData() {
        newApi
            .teamDetail(userId)
            .bindMain(this)
            .normalSub({ response ->
                response.data?.let {
                    isShowNextUser = it.show_next_user == "1"
                    tv_team_all_liveness.text = it.base_liveness.total_liveness
                    tv_alliance_liveness.text = it.base_liveness.ally_liveness
                    tv_hero_liveness.text = it.base_liveness.hero_liveness
                    // Needs at least four entries in star_user_count; they fill the on-screen
                    // slots in reverse index order, index 3 going to slot 1.
                    tv_level1_num.text = it.base_liveness.star_user_count[3].num.toString()
                    tv_title1.text = it.base_liveness.star_user_count[3].title
                    tv_level2_num.text = it.base_liveness.star_user_count[2].num.toString()
                    tv_title2.text = it.base_liveness.star_user_count[2].title
                    tv_level3_num.text = it.base_liveness.star_user_count[1].num.toString()
                    tv_title3.text = it.base_liveness.star_user_count[1].title
                   tv_level4_num.text = it.base_liveness.star_user_count[0].num.toString()
                    tv_title4.text = it.base_liveness.star_user_count[0].title

                    // Keeps the parent in userBean so the ll_team_user click can open its profile.
                    if(it.parent != null){
                        it.parent?.run {
                            userBean = this
                            iv_referrer_head.load(act, userBean!!.headimg, userCommonOptions)
                            tv_nickname.text = userBean!!.nick_name
                            tv_recommend.text="推荐人"
                        }
                    }else{
                        // No parent: clears the avatar and labels the row as a prompt to bind.
                        iv_referrer_head.load(act, "", userCommonOptions)
                        tv_nickname.text="暂无上级"
                        tv_recommend.text="去绑定"
                    }

                    // Starts the first list page only after isShowNextUser has been set.
                    loadListData()
                }

            }, {
                ToastUtil.error("出错了")
            })
    }

    // Sends the current page with page size 20 and every filter and sort field, so refresh
    // reflects the latest choices.
    override fun loadListData() {
        val map = RequestMap.create()
            .put("user_id", userId)
            .put("page", page)
            .put("page_size", 20)
            .put("is_auth", is_auth)
            .put("star_id", star_id)
            .put("liveness_sort", liveness_sort)
            .put("total_liveness_sort", total_liveness_sort)
            .put("valid_sort", valid_sort)
            .build()
        // Later pages load without the blocking dialog.
        if (page == 1) loadingDia.show(supportFragmentManager)
        newApi
            .teamManageList(map)
            .bindMain(this)
            .normalSub({ response ->
                loadingDia.dismiss()
                // The rows sit one level deeper, in response.data.data.
                loadSuccess(response.data?.data)
            }, { wrapper ->
                loadFailure(wrapper)
                loadingDia.dismiss()
            })
    }

    // Built once and edited in place by the dialog callback. Negative ids are group titles, marked
    // by the fourth argument 1; status rows use ids 0 to 2 and level rows use 10 plus star_id,
    // with each group's "全部" row checked at first.
    val filterList by lazy {
        mutableListOf(
            TeamFilterBean(-1, "状态", true,1),//每组的标题
            TeamFilterBean(0, "全部", true),
            TeamFilterBean(1, "已认证", false),
            TeamFilterBean(2, "未认证", false),
            TeamFilterBean(-2, "等级", true,1),
            TeamFilterBean(10, "全部", true),
            TeamFilterBean(14, "盟主", false),
            TeamFilterBean(13, "宗师", false),
            TeamFilterBean(12, "掌门", false),
            TeamFilterBean(11, "少侠", false),

            )
    }

    companion object {
        /**
         * Intent extra key read back in onViewInited.
         */
        private const val USER_ID = "user_id"
        /**
         * Start the activity
         *
         * @param act is activity instance
         * @param userId 要查看团队的用户id，默认当前用户
         */
        @JvmStatic
        fun start(act: Activity, userId: String = UserBiz.userId) {
            // With no userId given it opens the current user's own team, which keeps the top
            // header visible.
            act.startActivity(IntentUtil.createIntent(act, TeamManageAct::class.java, USER_ID to userId))
        }
    }
}
