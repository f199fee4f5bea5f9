/*
 * Shows the user's income summary and a paged list of withdrawal records, filling them from two
 * separate live API calls. The outer srl layout reloads both the summary and the first page of
 * records. The inner srl_record layout only fetches further pages. Both paths share page and list:
 * loadListData appends each non-empty page to list, passes the whole accumulated list to
 * MyIncomeAdapter and moves page on, so page names the next page to request.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.toMoney
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.act_my_income.*
import java.io.Serializable

class MyIncomeAct : BaseActivity() {
    override fun getLayoutId() = R.layout.act_my_income
    /**
     * Each successful page load calls setList with the full accumulated list, not just the new
     * rows.
     */
    var adapter: MyIncomeAdapter = MyIncomeAdapter()
    val list = mutableListOf<IncomeRecord>()
    /**
     * Starts at 1 and goes up only after a non-empty page is appended. Refresh resets it to 1.
     */
    private var page = 1
    private var page_size = 10

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MyIncomeAct::class.java))
        }
    }

    override fun initView() {
        setTitle("我的收入", 1)
        lv.showLoading()
        srl.setEnableRefresh(true)
        // Load-more is handled only by srl_record, so this outer layout does pull-to-refresh
        // alone.
        srl.setEnableLoadMore(false)
        srl.setOnRefreshListener {
            // Refresh resets to page 1, clears the shared list and the end of the list before
            // reloading, so the list appends start from nothing instead of duplicating rows.
            page = 1
            list.clear()
            srl_record.resetNoMoreData()
            loadIncomeDetail()
            loadListData()
        }

        srl_record.setEnableRefresh(false)
        srl_record.setEnableLoadMore(true)
        srl_record.setOnLoadMoreListener {
            loadListData()
        }
        rv.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapter
        rv.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this).colorResId(R.color.c_e8e)
                .size(1).margin(37, 37).build()
        )
        loadIncomeDetail()
        loadListData()
        setClick()
    }

    private fun setClick() {
        ll_my_gift_income.setSingClick {
            MyGiftAct.start(act)
        }
        ll_dividend_income.setSingClick {
            DividendExplainAct.start(act)
        }
        // Withdraw button currently does nothing when clicked
        tv_withdraw.setSingClick {
        }
    }

    private fun loadIncomeDetail() {
        liveApi.getMyIncome().bindMain(this).normalSub({
            lv.showContent()
            val data = it.data
            // When data is null the previous amounts stay on screen, though showContent has
            // already run.
            if (data != null) {
                tv_balance.text = data.balance.toMoney()
                tv_content_income.text = data.content_income.toMoney()
                tv_dividend_income.text = data.dividends_income.toMoney()
            }
        }, srl = srl)
    }

    private fun loadListData() {
        liveApi.realWithdrawList(page.toString(), page_size.toString()).bindMain(this).normalSub({
            // A null response body changes nothing: page does not advance and no empty or end
            // state is set.
            if (it.data != null) {
                // An empty first page shows the empty-record view. An empty later page marks the
                // end. For example, with 25 records and page_size 10, pages 1 to 3 append 10, 10
                // and 5 rows, leaving page at 4. Page 4 then comes back empty and load-more stops.
                if (it.data?.data.isNullOrEmpty() && page == 1) {
                    lv_record?.showEmpty(R.layout.layout_empty_record_view)
                } else {
                    if (it.data?.data.isNullOrEmpty()) {
                        srl_record.finishLoadMoreWithNoMoreData()
                    } else {
                        list.addAll(it.data?.data!!)
                        adapter.setList(list)
                        page++
                    }
                }
            }
        }, srl = srl_record)
    }

    /**
     * The three amount strings are formatted with toMoney in loadIncomeDetail.
     */
    class IncomeBean : IRVListBean, Serializable {
        var balance: String = ""
        var content_income: String = ""
        var dividends_income: String = ""
        var data: List<IncomeRecord> = mutableListOf()
    }

    class IncomeRecord : IRVListBean, Serializable {
        var id: String = ""
        var withdraw_no: String = ""
        var user_id: String = ""
        var account_id: String = ""
        var cash: String = ""
        var memo: String = ""
        var transfer_type: String = ""
        var transfer_status: String = ""
        var transfer_remark: String = ""
        var transfer_result: String = ""
        var created_at: String = ""
        var updated_at: String = ""
        var nick_name: String = ""
    }

    class MyIncomeAdapter :
        BaseQuickAdapter<IncomeRecord, MyViewHolder>(R.layout.item_income_record) {
        override fun convert(holder: MyViewHolder, item: IncomeRecord) {
            holder.setText(R.id.tv_title, item.transfer_remark)
            // created_at is read as seconds and multiplied by 1000 to get milliseconds for
            // DateUtil. For example, "1700000000" becomes 1700000000000.
            holder.setText(
                R.id.tv_gold_time,
                DateUtil.dateSimpleFormat(item.created_at.toLong() * 1000, "yyyy-MM-dd HH:mm:ss")
            )
            holder.setText(R.id.tv_change_gold, "¥${item.cash}")
            // "0" shows "not transferred" and "1" shows "transferred". Any other value, including
            // an empty string, shows "transfer failed".
            when (item.transfer_status) {
                "0" -> {
                    holder.setText(R.id.tv_status, "未转账")
                }
                "1" -> {
                    holder.setText(R.id.tv_status, "已转账")
                }
                else -> {
                    holder.setText(R.id.tv_status, "转账失败")
                }
            }
        }
    }
}
