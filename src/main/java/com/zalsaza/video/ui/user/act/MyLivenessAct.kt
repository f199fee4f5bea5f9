/*
 * Shows the user's liveness totals and a paged list of liveness records, using two refresh
 * layouts: pulling the outer srl reloads both, and the inner srl_record only loads more records.
 * loadLivenessDetail fills the three total fields and is the only place that switches lv from
 * loading to content. loadListData appends each non-empty page to the shared list, hands the whole
 * list to the adapter, and only then advances page. A refresh must reset page and clear list
 * before calling loadListData, or the first page would be requested with a stale page number.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.model.LivenessBean
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.act_my_liveness.*

class MyLivenessAct: BaseActivity() {

    override fun getLayoutId() = R.layout.act_my_liveness

    var adapter= MyActivityAdapter()
    private val list = mutableListOf<LivenessBean.LivenessRecord>()
    private var page = 1
    // Sent with page as strings in every list request, so each load-more asks for one record per
    // page, e.g. page 3 sends "3" and "1".
    private var pageSize = 1

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MyLivenessAct::class.java))
        }

    }

    override fun initView() {

        setTitle("我的活跃度",true)

        // Stays on the loading view until loadLivenessDetail succeeds; the list request never
        // calls showContent.
        lv.showLoading()


        srl.setEnableRefresh(true)
        srl.setEnableLoadMore(false)
        // Refresh resets paging to the first page and drops loaded rows and the end of the list
        // before reloading both the summary and the list, so old records are not appended twice.
        srl.setOnRefreshListener {
            page = 1
            list.clear()
            srl_record.resetNoMoreData()
            loadLivenessDetail()
            loadListData()
        }
        srl_record.setEnableRefresh(false)
        srl_record.setEnableLoadMore(true)
        srl_record.setOnLoadMoreListener { loadListData() }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter = adapter
        rv.addItemDecoration(
            HorizontalDividerItemDecoration.Builder(this)
                .colorResId(R.color.c_e8e).size(1).margin(35, 40).build()
        )

        loadLivenessDetail()
        loadListData()
    }

    private fun loadLivenessDetail() {
        newApi.getLivenessDetail().bindMain(this).normalSub(
            {
                lv.showContent()
                it.data?.let { detail ->
                    tv_my_liveness.text = detail.base_liveness + "+" + detail.extra_liveness
                    tv_basic_liveness.text =detail.base_liveness
                    tv_change_liveness.text = detail.extra_liveness
                }
            },
            srl = srl
        )
    }

    private fun loadListData() {
        newApi.getLivenessList(page.toString(),pageSize.toString()).bindMain(this).normalSub(
            {
                it.data?.let { liveness ->
                    // An empty first page shows the empty view; an empty later page ends paging
                    if (liveness.data.isNullOrEmpty() && page == 1) {
                        lv_record?.showEmpty(R.layout.layout_empty_record_view)
                    }else {
                        if (liveness.data.isNullOrEmpty()) {
                            srl_record.finishLoadMoreWithNoMoreData()
                        } else {
                            // The non-null assertion holds because the empty and null case was
                            // taken by the branch above.
                            list.addAll(liveness.data!!)
                            adapter.setList(list)
                            // The page only advances after rows were added, so an empty or failed
                            // load leaves the next request on the same page.
                            page++
                        }
                    }
                }
            },
            srl = srl_record
        )
    }

    class MyActivityAdapter : BaseQuickAdapter<LivenessBean.LivenessRecord, MyViewHolder>(R.layout.item_activity_record) {
        override fun convert(holder: MyViewHolder, item: LivenessBean.LivenessRecord) {

            // Type values other than "1" and "2" set no icon on the row.
            when(item.type){
                "1" -> {
                    holder.setImageResource(R.id.iv_activity_icon,R.drawable.ic_inscription)
                }
                "2" -> {
                    holder.setImageResource(R.id.iv_activity_icon,R.drawable.ic_add_activity)
                }
            }

            holder.setText(R.id.tv_liveness_remark, item.remark)
            // created_at is a string of seconds, turned into milliseconds for formatting, e.g.
            // "120" becomes 120000.
            holder.setText(R.id.tv_liveness_time, DateUtil.dateSimpleFormat(item.created_at.toLong()*1000,"yyyy-MM-dd HH:mm:ss"))
            holder.setText(R.id.tv_activity_value,item.change_liveness)
            // Status values other than "0" and "1" set no status text.
            when(item.status){
                "0" -> {
                    holder.setText(R.id.tv_activity_status, "未发送")
                }
                "1" -> {
                    holder.setText(R.id.tv_activity_status, "已发送")
                }
            }
        }

    }
}
