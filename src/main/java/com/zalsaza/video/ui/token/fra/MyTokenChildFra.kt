/*
 * A list page inside MyTokenFra whose type comes from its arguments. On first show it displays a
 * loading layout, then fills the adapter after a delay and switches to content. Each row binds
 * fixed texts and a styled day count. It also binds a nested calendar list that uses the inner
 * date adapter.
 */
package com.zalsaza.video.ui.token.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.IntentUtil
import a.tlib.utils.RxTextTool
import a.tlib.utils.getIntArgument
import a.tlib.utils.getcolor
import a.tlib.utils.setWidthHeight
import a.tlib.widget.TRecyclerView
import android.os.Bundle
import android.os.Handler
import android.view.View
import com.zalsaza.video.R
import com.zalsaza.video.model.MyTokenBean

class MyTokenChildFra : BaseRVFra<MyTokenBean, MyTokenChildFra.MyTokenChildAdapter>() {

    override var adapter = MyTokenChildAdapter()

    var type = 0
    override fun onViewInited() {
        setBackgroundColor(R.color.c_f5f6)
        // Reads the value that newInstance stored under TYPE.
        type = getIntArgument(TYPE)
    }

    override fun firstShowLoadData() {
        super.firstShowLoadData()
        showLoading(R.layout.item_loading_my_token_child)
        loadListData()
    }

    override fun loadListData() {
        // The no-argument Handler binds to the current thread's looper, so the callback runs on
        // the UI thread 3000 ms later. The range 0..20 is inclusive, so it yields 21 rows.
        Handler().postDelayed({
            var list = arrayListOf<MyTokenBean>()
            for (i in 0..20)
                list.add(MyTokenBean())
            adapter.setList(list)
            showContent()
        }, 3000)
    }


    companion object {

        private const val TYPE = "type"

        @JvmStatic
        fun newInstance(type: Int): MyTokenChildFra {
            val fragment = MyTokenChildFra()
            val bundle = Bundle()
            // Stores the type under the same TYPE key that onViewInited reads back.
            IntentUtil.fillBundleArguments(bundle, arrayOf(TYPE to type))
            fragment.arguments = bundle
            return fragment
        }
    }


    inner class MyTokenChildAdapter : BaseTAdapter<MyTokenBean>(R.layout.item_my_token_child) {

        override fun convert(holder: MyViewHolder, item: MyTokenBean) {
            holder.setText(R.id.tv_award, "完成任务奖励：15")
                .setText(R.id.tv_time, "2020-10-23 13:22")
                .setText(R.id.tv_activation, "活跃度：9999")
                .setText(R.id.tv_period, "周期：180天")
                .setText(R.id.tv_overdue, "163天后过期")
                .setText(R.id.tv_progress, "已释放46%")
            holder.getView<View>(R.id.view_progress).setWidthHeight(100, -1)

            holder.setText(R.id.tv_ingot_num, "11元宝")
                .setText(R.id.tv_over_date, "12.02")
            // Each setTextColor or setProportion call styles the segment just before it. Here the
            // middle "1" gets c_fe4 at 1.2 times the size, and the text around it gets c_2f3.
            RxTextTool.getBuilder("连续完成")
                .setTextColor(getcolor(R.color.c_2f3))
                .append("1")
                .setTextColor(getcolor(R.color.c_fe4))
                .setProportion(1.2f)
                .append("天")
                .setTextColor(getcolor(R.color.c_2f3))
                .into(holder.getView(R.id.tv_finish_day))

            // The outer adapter holds one dateAdapter instance. Each bind attaches it to that
            // row's calendar and resets its list to 21 items.
            holder.getView<TRecyclerView>(R.id.rv_calendar).adapter = dateAdapter
            var list = arrayListOf<MyTokenBean>()
            for (i in 0..20)
                list.add(MyTokenBean())
            dateAdapter.setList(list)
        }


        val dateAdapter = MyTokenChildDateAdapter()

        inner class MyTokenChildDateAdapter : BaseTAdapter<MyTokenBean>(R.layout.item_my_token_child_date) {

            override fun convert(holder: MyViewHolder, item: MyTokenBean) {
                holder.setText(R.id.tv_date, "11.11")
            }
        }
    }
}
