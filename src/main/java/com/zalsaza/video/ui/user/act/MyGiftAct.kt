/*
 * Shows the user's rank, fee, salary progress and ingot balance in a header above three gift-list
 * tabs. loadUserInfo fetches the rank on create, on pull-to-refresh and on each refresh_userinfo
 * event. It fills the header, caches rate, ingot and fee in public fields, and animates a progress
 * bar whose length comes from getProgressLayoutRealWidth. The withdraw button checks registration
 * first, then passes the cached values to WithdrawAct.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.FragmentPageAdapter
import a.tlib.logger.YLog
import a.tlib.utils.IntentUtil
import a.tlib.utils.load
import a.tlib.utils.setSingClick
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.animation.ObjectAnimator
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.UserBiz
import com.zalsaza.video.consts.H5Url
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.user.fra.GiftListFra
import com.zalsaza.video.util.goodsCommonOptions
import kotlinx.android.synthetic.main.act_my_gift.*
import java.io.Serializable

//我的礼物
class MyGiftAct : BaseActivity() {

    override fun getLayoutId() = R.layout.act_my_gift

    /**
     * The titles read all, income and expense, and pair by index with the fragments created with
     * "0", "1" and "2" below.
     */
    private val titleList = arrayOf("全部", "收入", "支出")
    private val fraList = mutableListOf<Fragment>()
    private var charge_per: Double = 0.0

    override fun initView() {
        setTitle("我的礼物", core = 1)
        srl.setEnableLoadMore(false)
        srl.setOnRefreshListener {
            loadUserInfo()
            (fraList[vp_gift.currentItem] as GiftListFra).firstLoadData()
        }

        fraList.add(GiftListFra.newInstance("0"))
        fraList.add(GiftListFra.newInstance("1"))
        fraList.add(GiftListFra.newInstance("2"))
        vp_gift.adapter = FragmentPageAdapter(supportFragmentManager, fraList)
        tl.setViewPager(vp_gift, titleList)

        setClick()
        loadUserInfo()

        // Observing with this as owner ties the subscription to the activity lifecycle, so a post
        // on this key from any screen reloads the header.
        LiveEventBus.get<Boolean>("refresh_userinfo").observe(this) {
            loadUserInfo()
        }
    }

    private fun loadUserInfo() {
        liveApi.getUserRank().bindMain(this).normalSub(onSucc = {
            srl.finishRefresh()
            it.data?.apply {
                iv_avatar.load(this@MyGiftAct, UserBiz.headImg, goodsCommonOptions)
                tv_level_name.text = title
                tv_fee.text = "$charge_per%"
                this@MyGiftAct.charge_per = charge_per.toDouble()
                tv_current_salary.text = "俸禄${salary.toDouble().toInt()}"
                // At the top rank the bar takes the whole available width, measured against a
                // salary label with no target.
                if (title == "一品太师") {
                    //已达到最大等级
                    progressAnimator(getProgressLayoutRealWidth(salary = (salary.toDouble().toInt()).toString()))
                    tv_salary.text = (salary.toDouble().toInt()).toString()
                    tv_next_salary.text = "已达到最大等级"
                } else {
                    // Bar length is the available width times the salary fraction, e.g. 200 px
                    // available with salary 300 of 1000 gives 60 px; the width is measured against
                    // the same "salary/next" text set on tv_salary below.
                    progressAnimator(
                        getProgressLayoutRealWidth(
                                salary = "${(salary.toDouble().toInt()).toString()}/${(next_level_salary.toDouble().toInt())}"
                        ) * (salary.toFloat() / next_level_salary.toFloat())
                    )
                    tv_salary.text = "${(salary.toDouble().toInt()).toString()}/${(next_level_salary.toDouble().toInt())}"
                    tv_next_salary.text =
                        "还差${(next_level_surplus_salary.toDouble().toInt())}俸禄升级下一个等级"
                }
                tv_jinbao_rate.text = campbell_rate.toFloat().toString()

                if (ingots.isNullOrEmpty()) {
                    tv_ingot.text = "0.00元宝"
                } else {
                    tv_ingot.text = "${ingots}元宝"
                }

                // These feed the withdraw button; the error branch leaves them at their last
                // values.
                this@MyGiftAct.jinbao_rate = campbell_rate
                this@MyGiftAct.ingot = ingots
                this@MyGiftAct.fee_percent = charge_per
            }
        }, error = {
            srl.finishRefresh()
            //等级
            iv_avatar.load(this@MyGiftAct, UserBiz.headImg, goodsCommonOptions)
            tv_level_name.text = "平民"
            tv_fee.text = "20%"
            tv_current_salary.text = "俸禄0"
            tv_salary.text = 0.toString()
            tv_jinbao_rate.text = "1.2"
            YLog.d("load my gift error")
        })
    }

    //金宝率
    var jinbao_rate = ""

    //元宝
    var ingot = ""

    //手续费
    var fee_percent = ""

    //动画属性值平移大小 计算
    private fun progressAnimator(offset: Float) {
        // Moves the marker and salary label by offset while widening ll_progress to offset plus 10
        // px, all over one second.
        ObjectAnimator.ofFloat(iv_progress_index, "translationX", offset).apply {
            duration = 1000
            start()
        }

        ObjectAnimator.ofFloat(ll_current_salary, "translationX", offset).apply {
            duration = 1000
            start()
        }

        // ObjectAnimator drives "width" through the wrapper's getter and setter, which change
        // layout params rather than the view itself.
        ViewWrapper(ll_progress).apply {
            ObjectAnimator.ofInt(this, "width", offset.toInt() + 10).apply {
                duration = 1000
                start()
            }
        }
    }

    //ui 点击
    private fun setClick() {
        tv_withdraw_to_balance.setSingClick {
            newApi.isRegest().bindMain(this).normalSub({
                it.data?.apply {
                    // IR of 0 opens withdrawal with the cached values; any other value opens the
                    // rules page.
                    if (this["IR"] == 0) {
                        WithdrawAct.start(act, jinbao_rate, ingot, fee_percent)
                    } else {
                        CommonWebActivity.startAct(act, H5Url.RULES, true)
                    }
                }
            })
        }

        tv_invite.setSingClick {
            InviteAct.start(act)
        }
    }

    //动画工具类属性动画对向类
    private class ViewWrapper(private val mTarget: View) {
        /**
         * With a single target value, ObjectAnimator takes its start from this getter, so a
         * MATCH_PARENT or WRAP_CONTENT width starts from its negative constant.
         */
        var width: Int
            get() {
                return mTarget.layoutParams.width
            }
            set(width) {
                mTarget.layoutParams.width = width
                mTarget.requestLayout() //没有这行代码动画不会生效
            }
    }

    /*
    * 动画宽度计算
    * */
    private fun getProgressLayoutRealWidth(salary: String): Float {
        val progress = rl_progress.layoutParams as ViewGroup.MarginLayoutParams
        val invite = tv_invite.layoutParams as ViewGroup.MarginLayoutParams
        val salaryParams = tv_salary.layoutParams as ViewGroup.MarginLayoutParams
        val layout_width = ll_progress_salary.measuredWidth
        val invite_width = tv_invite.measuredWidth
        val salary_width = tv_salary.paint.measureText(salary)
        // The bar's room is the row width minus the container margins, the invite button and its
        // margins, the drawn salary text and its margins, and the marker, e.g. 1000 - 40 - 200 -
        // 150 - 30 = 580.
        return layout_width - progress.leftMargin - progress.rightMargin - invite_width - invite.leftMargin - invite.rightMargin - salary_width - salaryParams.leftMargin - salaryParams.rightMargin - iv_progress_index.width
    }

    inner class UserRankBean : Serializable {
        var title          //当前等级
            = ""

        var cover_img      //当前等级图标
            = ""

        var charge_per     //提现手续费
            = ""

        var salary         //用户当前俸禄
            = ""

        var next_level_name //下一等级名称
            = ""

        var next_level_salary             //下一等级俸禄
            = ""

        var next_level_surplus_salary    //升级还差多少俸禄
            = ""

        var campbell_rate     //金宝汇率
            = ""

        var ingots           //元宝
            = ""

    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            // Opens the screen with no extras.
            act.startActivity(IntentUtil.createIntent(act, MyGiftAct::class.java, arrayOf()))
        }
    }

}
