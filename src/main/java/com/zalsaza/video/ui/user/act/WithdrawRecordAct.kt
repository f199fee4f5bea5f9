/*
 * Shows the user's withdrawal records. On view init it fetches records once through liveApi and
 * turns each response item into a WithdrawRecordBean with a fixed name label. It then shows an
 * empty-state layout or sets up the RecyclerView and gives the list to the adapter. The adapter
 * formats each bean as money, time, level and rate text, and the companion start method opens the
 * screen.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseRVAct
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.Serializable

/**
 * 说明：提现记录
 */
class WithdrawRecordAct : BaseRVAct<WithdrawRecordAct.WithdrawRecordBean, WithdrawRecordAct.WithdrawRecordAdapter>() {
    override fun getLayoutId() = R.layout.act_withdraw_record
    override var adapter = WithdrawRecordAdapter()
    /**
     * This list is not cleared in this class, so each run of loadListData appends to rows from
     * earlier runs.
     */
    private val list = mutableListOf<WithdrawRecordBean>()

    override fun onViewInited() {
        setTitle("提现记录", 1)
        loadListData()
    }

    override fun loadListData() {
        liveApi.withdrawRecord().bindMain(this).normalSub {
              // 每条接口记录转换为一条列表项
              it.data?.forEach { item->
                  list.add(WithdrawRecordBean("提现礼物至余额", item.withdraw_fee,item.withdraw_time,item.handling_fee,item.rank.title ,item.handling_rate))
               }
            // True when data is null or has no items.
            if (list.isEmpty()) {
                lv?.showEmpty(R.layout.layout_empty_record_view)
            } else {
                // The layout manager, adapter and divider are set only when there are records.
                rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
                rv.adapter = adapter
                rv.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
                    .colorResId(R.color.c_e8e).size(1).margin(29, 29).build())
                adapter.setList(list)
            }
        }
    }

    class WithdrawRecordAdapter : BaseQuickAdapter<WithdrawRecordBean, MyViewHolder>(R.layout.item_withdraw_record) {
        override fun convert(holder: MyViewHolder, item: WithdrawRecordBean) {
            holder.setText(R.id.tv_withdraw_name, item.withdraw_name)  // 提现至xxx
            holder.setText(R.id.tv_withdraw_price, "¥" + item.withdraw_price) //提现金额
            // withdraw_time is read as seconds, so "1700000000" becomes 1700000000000 ms. toLong
            // throws if the text is not a whole number.
            holder.setText(R.id.tv_withdraw_time, DateUtil.dateSimpleFormat(item.withdraw_time.toLong() * 1000, "yyyy-MM-dd HH:mm:ss")) // 提现时间
            // withdraw_deduction holds the record's handling_fee.
            holder.setText(R.id.tv_withdraw_deduction, "¥" + item.withdraw_deduction) //提现抵扣

            holder.setText(R.id.tv_withdraw_level, item.withdraw_level) // 提现等级
            // withdraw_fee holds handling_rate, so "5" shows as "5%".
            holder.setText(R.id.tv_withdraw_fee, item.withdraw_fee + "%") // 手续费率
        }
    }

    class WithdrawRecordBean(var withdraw_name: String, var withdraw_price: String, var withdraw_time: String, var withdraw_deduction: String, var withdraw_level: String, var withdraw_fee: String): IRVListBean, Serializable

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, WithdrawRecordAct::class.java))
        }
    }
}
