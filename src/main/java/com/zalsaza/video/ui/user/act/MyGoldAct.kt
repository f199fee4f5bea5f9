/*
 * Shows the user's gold balance summary and a paged list of gold change records. initView sets up
 * two refresh layouts: pulling down srl reloads both the summary (loadGoldDetail) and the records
 * from page 1, while srl_record fetches further pages on load-more. The page counter and list are
 * shared by every list load, so records pile up across pages until a refresh clears them. Amounts
 * pass through changeTextSize so their decimals draw smaller.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.RxTextTool
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.toMoney
import android.app.Activity
import android.text.SpannableStringBuilder
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.model.GoldBean
import com.zalsaza.video.ui.user.dialog.TipsDia
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration
import kotlinx.android.synthetic.main.act_my_gold_coin.*

/**
 *功能：我的金币
 **/
class MyGoldAct() : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.act_my_gold_coin
    var adapter = MyGoldAdapter()
    // Holds every record loaded so far across pages, and the whole list is handed to the adapter
    // after each page.
    private val list: MutableList<GoldBean.GoldRecord> = ArrayList()
    // Sent unchanged as the second argument of every getGoldList request.
    private var pageSize=1
    // The next page to request, starting at 1 and reset to 1 on refresh.
    private var page=1

    companion object {
        @JvmStatic
        fun start(act: Activity) {
            act.startActivity(IntentUtil.createIntent(act, MyGoldAct::class.java))
        }
    }

    override fun initView() {
        setTitle("我的金币", 1)
        lv.showLoading()
        // srl only handles pull-to-refresh, while srl_record below only handles load-more.
        srl.setEnableRefresh(true)
        srl.setEnableLoadMore(false)
        srl.setOnRefreshListener {
            // Reset the page, the list and the end of the list before reloading, or the refreshed
            // records would be appended after the old ones and no more would load.
            page = 1
            list.clear()
            srl_record.resetNoMoreData()
            loadGoldDetail()
            loadListData()
        }
        srl_record.setEnableRefresh(false)
        srl_record.setEnableLoadMore(true)
        srl_record.setOnLoadMoreListener { loadListData() }
        rv.layoutManager = LinearLayoutManager(this)
        rv.adapter=adapter
        rv.addItemDecoration(HorizontalDividerItemDecoration.Builder(this)
            .colorResId(R.color.c_e8e).size(1).margin(35, 40).build())
        loadGoldDetail()
        loadListData()
        setClick()
    }

    private fun setClick(){
        iv_tips.setSingClick{
            // The popup is as wide as ll_my_gold and anchored to it.
            TipsDia(this, ll_my_gold.width).showPopupWindow(ll_my_gold)
        }
    }
    private fun loadGoldDetail(){
        newApi.getGoldDetail().bindMain(this).normalSub(onSucc = {
            lv.showContent()
            it.data?.let {detail->
                val builder = changeTextSize(detail.over_hundred_gold)
                // The two amounts are shown side by side as formatted parts joined by " + ", not
                // added together.
                builder.append(" + ")
                builder.append(changeTextSize(detail.less_hundred_gold))
                tv_gold.text = builder
                tv_today_gold.text=changeTextSize(detail.today_gold)
                tv_frozen_gold.text=changeTextSize(detail.frozen_gold)
            }
        })

    }
    private fun loadListData() {
       newApi.getGoldList(page.toString(),pageSize.toString()).bindMain(this)
           .normalSub(srl = srl_record,error = { srl.finishRefresh(false) },onSucc = {
               srl.finishRefresh(true)
               it.data?.let { data ->
                   val records = data.data
                   // An empty first page shows the empty layout, and an empty later page marks the
                   // end of the records. Otherwise the records are appended and page advances, so
                   // page 1 returning 3 records leaves 3 in the list and page at 2.
                   if (records.isNullOrEmpty() && page == 1) {
                       lv_record?.showEmpty(R.layout.layout_empty_record_view)
                   } else if (records.isNullOrEmpty()) {
                       srl_record.finishLoadMoreWithNoMoreData()
                   } else {
                       list.addAll(records)
                       adapter.setList(list)
                       page++
                   }
               }
           })
    }
    class MyGoldAdapter : BaseQuickAdapter<GoldBean.GoldRecord, MyViewHolder>(R.layout.item_gold_coin_record) {

        override fun convert(holder: MyViewHolder, item: GoldBean.GoldRecord) {
            holder.setText(R.id.tv_gold_remark, item.remark)
            holder.setText(R.id.tv_gold_time,
                DateUtil.dateSimpleFormat(item.created_at.toLong()*1000, "yyyy-MM-dd HH:mm:ss"))
            val change_gold=item.change_gold
            val substring = change_gold.substring(0, 1)
            // Only amounts whose first character is "-" get the c_333 colour; the rest keep the
            // layout's colour.
            if (substring=="-"){
                holder.setTextColorRes(R.id.tv_change_gold, R.color.c_333)
                holder.setText(R.id.tv_change_gold,item.change_gold)
            } else{
                holder.setText(R.id.tv_change_gold,item.change_gold)
            }
        }
    }

    // Shows the part after the decimal point at a smaller size
    private fun changeTextSize(text: String): SpannableStringBuilder {
        val list = text.toMoney().split(".")
        // For "12.50", "12." keeps full size and "50" is drawn at 0.8 of it; "12" shows as "12.00".
        return RxTextTool.getBuilder(list[0]).setProportion(1f)
            .append(".").create()
            .append(RxTextTool.getBuilder(list[1]).setProportion(0.8f).create())
    }
}
