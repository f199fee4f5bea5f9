/*
 * Shows the token store list in a base recycler fragment. On first show it displays a dedicated
 * loading layout, and after a three-second delay it fills the adapter with default-constructed
 * beans and switches to the content view. Every row gets the same fixed text, and taps on a row's
 * exchange or task-detail view open the matching dialog.
 */
package com.zalsaza.video.ui.token.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder

import android.os.Handler

import com.zalsaza.video.R
import com.zalsaza.video.model.MyTokenBean
import com.zalsaza.video.ui.token.dia.TaskDetailDia
import com.zalsaza.video.ui.token.dia.TaskExchangeDia

class TokenStoreFra : BaseRVFra<MyTokenBean, TokenStoreFra.TokenStoreAdapter>() {
    override var adapter = TokenStoreAdapter()

    companion object {
        @JvmStatic
        fun newInstance(): TokenStoreFra = TokenStoreFra()
    }

    override fun onViewInited() {
        setBackgroundColor(R.color.c_f5f6)

        // This only fires for the ids registered in the adapter's init block, so any new clickable
        // child view has to be added in both places.
        adapter.setOnItemChildClickListener { _, view, _ ->
            when (view.id) {
                R.id.tv_exchange -> {
                    TaskExchangeDia.newInstance().show(fragmentManager)
                }
                R.id.tv_task_detail -> {
                    TaskDetailDia.newInstance().show(fragmentManager)
                }
            }
        }
    }

    override fun firstShowLoadData() {
        super.firstShowLoadData()
        // The loading layout stays visible until showContent runs inside the delayed block of
        // loadListData.
        showLoading(R.layout.item_loading_token_store)
        loadListData()
    }

    override fun loadListData() {
        Handler().postDelayed({
            val data = ArrayList<MyTokenBean>()
            // The do-while runs for i = 0 through 20, so it adds 21 beans, not 20.
            var i = 0
            do {
                data.add(MyTokenBean())
                i++
            } while (i <= 20)
            adapter.setList(data)
            showContent()
        }, 3000)
    }

    inner class TokenStoreAdapter : BaseTAdapter<MyTokenBean>(R.layout.item_token_store) {
        init {
            addChildClickViewIds(R.id.tv_exchange, R.id.tv_task_detail)
        }

        override fun convert(holder: MyViewHolder, item: MyTokenBean) {
            // The item is never read, so every row shows these same strings whatever the bean
            // holds.
            holder.setText(R.id.tv_need_gold, "兑换所需：10新人金币")
                    .setText(R.id.tv_task_award, "完成任务奖励：15元宝+10活跃度")
                    .setText(R.id.tv_way, "完成方式：观看视频")
        }
    }
}
