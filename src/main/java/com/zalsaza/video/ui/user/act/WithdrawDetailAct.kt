/*
 * Shows the result of a submitted withdrawal from the three extras written by start: the jinbao
 * amount, a masked phone number and the server's arrival time. The apply time is the device's
 * clock when the screen opens. Opening the screen also posts null to three LiveEventBus keys, so
 * observers of those keys can refresh after the withdrawal.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.setWidthHeight

import android.app.Activity
import android.view.View

import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R

import kotlinx.android.synthetic.main.act_withdraw_detail.*

import kotlin.text.Regex

/**
 * 提现详情界面
 */
class WithdrawDetailAct : BaseActivity() {

    /**
     * These keys must match between start, which writes the extras, and initView, which reads
     * them.
     */
    companion object {
        private const val MONEY = "money"
        private const val PHONE = "phone"
        private const val ARRIVAL_TIME = "arrival_time"

        @JvmStatic
        fun start(
            act: Activity,
            money: String,
            phone: String,
            arrival_time: String
        ) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    WithdrawDetailAct::class.java,
                    MONEY to money,
                    PHONE to phone,
                    ARRIVAL_TIME to arrival_time
                )
            )
        }
    }

    override fun getLayoutId() = R.layout.act_withdraw_detail

    override fun initView() {
        setTitle("提现详情", 1)
        val money = intent.getStringExtra(MONEY)
        // 手机号中间四位打码
        val phone = intent.getStringExtra(PHONE)?.replace(Regex("(\\d{3})\\d{4}(\\d{4})"),"$1****$2")
        val arrivalTime = intent.getStringExtra(ARRIVAL_TIME)
        tv_money.text = "${money}金宝"
        // This comes from the device clock now, not from the server.
        tv_withdraw_apply_time.text = DateUtil.getCurrentTime()
        tv_withdraw_handle_time.text = arrivalTime
        tv_phone.text = "文交所 $phone"
        // Posted with a null payload on each initView, so a recreated screen posts again.
        LiveEventBus.get<Any>("withdraw_list_refresh").post(null)
        LiveEventBus.get<Any>("refresh_userinfo").post(null)
        LiveEventBus.get<Any>("refresh_youbo_garden").post(null)
    }

    /**
     * Switches the status block to its finished look: a coloured bar, a 58 by 58 success icon,
     * darker title text and the time made visible.
     */
    private fun setWithdrawSuccess(){
        view3.setBackgroundColor(getColor(R.color.c_00b))
        iv_withdraw_success.setWidthHeight(58,58)
        iv_withdraw_success.setImageResource(R.drawable.ic_withdraw_success)
        tv_withdraw_success.setTextColor(getColor(R.color.c_333))
        tv_withdraw_success_time.visibility = View.VISIBLE
    }
}
