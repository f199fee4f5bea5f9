/*
 * Shows a paged list of system messages for a branch value passed in the launching intent, loading
 * ten per request from liveApi.fastMsgList into the inner adapter. Pull-to-refresh resets page and
 * the shared list, while load-more reuses the current page counter, which advances after every
 * response except an empty first page. Each fetched message is marked read with its own request,
 * and each success posts a refresh_msg_count event. Tapping a row's read label expands or
 * collapses its content and flips the bean's is_open flag.
 */
package com.zalsaza.video.ui.message.act

import a.tlib.base.BaseRVAct
import a.tlib.base.MyViewHolder
import a.tlib.utils.dateSimpleFormat
import a.tlib.utils.createIntent
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.TitleBar

import android.app.Activity
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.model.MessageBean

import kotlin.jvm.JvmStatic

class SystemMessageAct : BaseRVAct<MessageBean, SystemMessageAct.SystemMessageAdapter>() {
    override fun getLayoutId() = R.layout.act_system_message
    override var adapter: SystemMessageAdapter = SystemMessageAdapter()

    /**
     * Read from the BRANCH extra, defaulting to 0, and sent with every list request.
     */
    private var branch: Int = 0

    /**
     * Holds every page loaded so far; it is cleared only on refresh and passed whole to setList,
     * so the adapter shows all pages at once.
     */
    private val list: MutableList<MessageBean> = mutableListOf()

    override fun onViewInited() {
        setTitle("系统消息")
        findViewById<TitleBar>(R.id.title_bar).setBarColor(R.color.c_0f1)
        branch = intent.getIntExtra(BRANCH, 0)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv.layoutManager = layoutManager
        rv.adapter = adapter
        srl?.setEnableRefresh(true)
        srl?.setOnRefreshListener { refreshLayout ->
            page = 1
            // Clearing before loading keeps page 1 from being appended after the older pages.
            list.clear()
            loadListData()
        }

        srl?.setEnableLoadMore(true)
        srl?.setOnLoadMoreListener { refreshLayout ->
            loadListData()
        }
        loadListData()
        setClick()
    }

    override fun loadListData() {
        // Example: after two full pages, page is 3, so the next load-more asks for page 3 with
        // size 10. A null data field returns early without advancing page.
        normalSub(liveApi.fastMsgList(branch, page, 10).bindMain(this), { listHttpResponse ->
            val data = listHttpResponse.data ?: return@normalSub
            if (data.isEmpty() && page == 1) {
                lv?.showEmpty(R.layout.layout_empty_record_view)
            } else {
                if (data.isEmpty()) {
                    srl?.finishRefreshWithNoMoreData()
                } else {
                    // A full page triggers ten readSingleMsg calls, and each success posts its own
                    // count refresh.
                    for (msgBean: MessageBean in data) {
                        normalSub(
                            liveApi.readSingleMsg(msgBean.push_id).bindMain(this),
                            {
                                LiveEventBus.get<Any>("refresh_msg_count").post(null)
                            })
                    }
                    list.addAll(data)
                    adapter.setList(list)
                }
                page++
            }
        }, srl = srl)
    }

    private fun setClick() {
        adapter.setOnItemChildClickListener { _, view, position ->
            val tDesc = adapter.getViewByPosition(position, R.id.tv_msg_system_content) as TextView
            when (view.id) {
                R.id.tv_msg_system_read -> {
                    // is_open is read before the toggle at the end, so true means the row is
                    // expanded now and gets collapsed to three lines.
                    if (adapter.data[position].is_open) {
                        view.findViewById<TextView>(R.id.tv_msg_system_read).text = "展开"
                        tDesc.maxLines = 3
                        tDesc.postInvalidate()
                    } else {
                        view.findViewById<TextView>(R.id.tv_msg_system_read).text = "收起"
                        tDesc.maxLines = 10
                        tDesc.postInvalidate()
                    }

                    adapter.data[position].is_open = !adapter.data[position].is_open
                }
            }
        }
    }

    inner class SystemMessageAdapter :
        BaseQuickAdapter<MessageBean, MyViewHolder>(R.layout.item_system_message) {

        init {
            addChildClickViewIds(
                R.id.tv_msg_system_read
            )
        }

        override fun convert(holder: MyViewHolder, item: MessageBean) {
            holder.setText(R.id.tv_msg_system_title, item.push_title)
            holder.setText(R.id.tv_msg_system_time, dateSimpleFormat(item.time))
            holder.setText(R.id.tv_msg_system_content, item.push_content)
            // Only the label follows is_open here; the content line limit is changed in the click
            // handler.
            holder.setText(R.id.tv_msg_system_read, if (item.is_open) "收起" else "展开")
        }
    }

    companion object {
        private const val BRANCH = "branch"
        @JvmStatic
        fun start(act: Activity, branch: Int) {
            act.startActivity(
                createIntent(
                    act, SystemMessageAct::class.java, BRANCH to branch
                )
            )
        }
    }
}
