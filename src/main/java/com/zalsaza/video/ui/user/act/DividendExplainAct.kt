/*
 * Shows a paged list of dividend records, each a day and a total, fetched from
 * liveApi.getDividendsList, with pull-to-refresh turned off and only load-more enabled.
 * firstLoadData fetches the first page and either sets up the recycler view or shows the empty
 * layout; loadMoreData appends later pages. Both share list, adapter and page: rows pile up in
 * list, the whole list goes to adapter.setList each time, and page names the next page to request.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.BaseTAdapter
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.retrofit.LoadView
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TRecyclerView
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import java.io.Serializable
import kotlin.jvm.JvmStatic

/**
 * 分红说明页面
 */
class DividendExplainAct : BaseActivity() {

    override fun getLayoutId() = R.layout.act_dividend_explain
    var adapter: DividendRecordAdapter = DividendRecordAdapter()
    val list = mutableListOf<DividendRecordBean>()
    /**
     * Pages are 1-based and fixed at 10 rows; both values are sent as strings.
     */
    private var page = 1
    private var page_size = 10
    override fun initView() {
        setTitle("分红说明", 1)
        firstLoadData()
        findViewById<SmartRefreshLayout>(R.id.srl)?.setEnableRefresh(false);
        findViewById<SmartRefreshLayout>(R.id.srl)?.setOnLoadMoreListener {
            loadMoreData()
        }
    }

    private fun firstLoadData() {
        liveApi.getDividendsList(
            page.toString(),
            page_size.toString()
        )
            .bindMain(this)
            .normalSub {
                // Null data returns early, so page is not advanced and neither the list nor the
                // empty view is shown.
                val apiList = it.data ?: return@normalSub
                apiList.forEach { api ->
                    list.add(DividendRecordBean(
                        api.day,
                        api.total
                    ))
                }
                if (list.isEmpty()) {
                    findViewById<LoadView>(R.id.lv)?.showEmpty(R.layout.layout_empty_record_view)
                } else {
                    // The layout manager, adapter and divider are only set up here, when the first
                    // response has rows.
                    findViewById<TRecyclerView>(R.id.rv).setLayoutManager(
                        LinearLayoutManager(
                            this,
                            LinearLayoutManager.VERTICAL,
                            false
                        )
                    )
                    findViewById<TRecyclerView>(R.id.rv).setAdapter(adapter)
                    findViewById<TRecyclerView>(R.id.rv).addItemDecoration(
                        HorizontalDividerItemDecoration.Builder(this)
                            .colorResId(R.color.c_e8e)
                            .size(1)
                            .margin(43, 43)
                            .build()
                    )
                    adapter.setList(list)
                }
                // page advances even when the first page is empty, so an empty page 1 makes the
                // next request ask for page 2.
                page++
            }
    }

    private fun loadMoreData() {
        liveApi.getDividendsList(
            page.toString(),
            page_size.toString()
        )
            .bindMain(this)
            .normalSub {
                // Null data leaves page unchanged, so the next load-more asks for the same page
                // again; the load-more indicator is still closed below.
                val apiList = it.data
                if (apiList != null) {
                    if (apiList.isNotEmpty()) {
                        apiList.forEach { api ->
                            list.add(DividendRecordBean(
                                api.day,
                                api.total
                            ))
                        }
                        // list holds every page so far: after two full pages it has 20 rows and
                        // page is 3.
                        adapter.setList(list)
                        page++
                    } else {
                        // An empty page does not advance page, so each later pull asks for the
                        // same page again.
                        ToastUtil.normal("没有更多了")
                    }
                }
                // Runs for every response that reaches this callback, whatever its data, so the
                // loading footer is always released.
                findViewById<SmartRefreshLayout>(R.id.srl).finishLoadMore(true)
            }
    }

    /**
     * Both values are kept as the strings the API returned; no number parsing is done.
     */
    class DividendRecordBean(var day: String, var total: String) : IRVListBean, Serializable

    class DividendRecordAdapter :
        BaseTAdapter<DividendRecordBean>(R.layout.item_dividend_record) {
        override fun convert(holder: MyViewHolder, item: DividendRecordBean) {
            holder.setText(R.id.tv_time, item.day)
            // A total of "12.50" is shown as "¥12.50".
            holder.setText(R.id.tv_price, "¥" + item.total)
        }
    }

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, DividendExplainAct::class.java, arrayOf()))
        }
    }
}
