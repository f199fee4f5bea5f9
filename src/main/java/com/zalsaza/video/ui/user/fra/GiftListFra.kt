/*
 * Shows a paged list of records fetched from liveApi.ingotRecord for one type code, which
 * newInstance stores in the fragment arguments. Both load methods read that type back, request a
 * page of 10, and then either show an empty layout or pass the rows to loadSuccess. MyGiftAdapter
 * lays out each MyGiftBean row by its own type code and, for code "4", by its status. Because
 * pull-to-refresh is turned off, a LiveEventBus event is what triggers a refresh.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseRVFra
import a.tlib.base.IRVListBean
import a.tlib.base.MyViewHolder
import a.tlib.utils.DateUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.os.Bundle
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.util.goodsCommonOptions
import java.io.Serializable

class GiftListFra : BaseRVFra<GiftListFra.MyGiftBean, GiftListFra.MyGiftAdapter>() {
    override var adapter = MyGiftAdapter()

    companion object {
        private const val TYPE = "type"

        @JvmStatic
        fun newInstance(type: String): GiftListFra {
            return GiftListFra().apply {
                // The value is stored under TYPE so that getStringArgument(TYPE) in both load
                // methods reads back the same string.
                arguments = Bundle().also { IntentUtil.fillBundleArguments(it, arrayOf(TYPE to type)) }
            }
        }
    }

    /**
     * Empty until a load method runs. Each load re-reads the argument just before its request, so
     * the field is never sent unset.
     */
    private var type = ""

    override fun onViewInited() {
        srl?.setEnableRefresh(false)
        // Requests the current page as soon as the view exists, without waiting for a refresh.
        loadListData()

        // Pull-to-refresh is off, so this event is the only path that reloads the list once it is
        // shown.
        // Observing with the fragment as lifecycle owner ties the subscription to its lifecycle.
        LiveEventBus.get<Any>("withdraw_list_refresh").observe(this) {// 提现
            this.refresh()
        }
    }

    override fun firstLoadData() {
        super.firstLoadData()
        type = getStringArgument(TYPE)
        // Setting page to 1 before the request keeps the request and the page == 1 empty check
        // below on the first page.
        page = 1
        liveApi
            .ingotRecord(type, page.toString(), "10")
            .bindMain(this)
            .normalSub({
                // The empty layout appears only when the first page returns null or no rows. An
                // empty later page still goes to loadSuccess.
                if (it.data.isNullOrEmpty() && page == 1) {
                    lv?.showEmpty(R.layout.layout_empty_gift_view)
                } else {
                    loadSuccess(it.data)
                }
            })
    }

    // 加载真实数据
    override fun loadListData() {
        // The type is re-read here because this method can run from onViewInited before
        // firstLoadData has set the field.
        type = getStringArgument(TYPE)
        liveApi
            .ingotRecord(type, page.toString(), "10")
            .bindMain(this)
            .normalSub({
                if (it.data.isNullOrEmpty() && page == 1) {
                    lv?.showEmpty(R.layout.layout_empty_gift_view)
                } else {
                    loadSuccess(it.data)
                }
            })
    }

    class MyGiftAdapter : BaseQuickAdapter<MyGiftBean, MyViewHolder>(R.layout.item_gift) {
        override fun convert(holder: MyViewHolder, item: MyGiftBean) {
            // Only codes "3", "4" and "5" have a layout. Each branch sets the visibility of the
            // same views, because holders are reused across rows of different codes.
            when (item.type) {
                "3" -> {// 收益
                    holder.setImageUrl(R.id.iv_block, item.img, goodsCommonOptions)
                    holder.setText(R.id.tv_title, item.remark)
                    // Code "3" hides view_space1 and is the only code that shows the fee rows
                    // (level, fee amount, fee rate).
                    holder.setGone(R.id.view_space1, true)

                    // created_at is in seconds and is multiplied by 1000 to get milliseconds; for
                    // example, 60 becomes 60000.
                    holder.setText(
                        R.id.tv_time,
                        DateUtil.dateSimpleFormat(item.created_at * 1000)
                    )
                    holder.setTextColor(R.id.tv_change_ingot, getcolor(R.color.c_333))
                    // Codes "3" and "5" show the amount with a leading "+" in c_333. Code "4"
                    // shows it as is in c_ff3e.
                    holder.setText(R.id.tv_change_ingot, "+${item.change_ingot}")

                    holder.setGone(R.id.tv_num, false)
                    holder.setGone(R.id.tv_fee, false)
                    holder.setGone(R.id.tv_fee_percent, false)

                    holder.setText(R.id.tv_num, "提现等级:${item.rank_name}")
                    holder.setText(R.id.tv_fee, "手续费扣除:¥${item.handling_fee}")
                    holder.setText(R.id.tv_fee_percent, "手续费:${item.handling_rate}%")

                    // ll_status is hidden for codes "3" and "5"; only code "4" shows it.
                    holder.setGone(R.id.ll_status, true)
                }
                "4" -> {// 兑换金币
                    holder.setImageResource(R.id.iv_block, R.drawable.ic_withdraw_ingot)
                    holder.setText(R.id.tv_title, item.remark)
                    holder.setGone(R.id.view_space1, false)

                    holder.setText(R.id.tv_time, DateUtil.dateSimpleFormat(item.created_at * 1000))
                    holder.setTextColor(R.id.tv_change_ingot, getcolor(R.color.c_ff3e))
                    holder.setText(R.id.tv_change_ingot, "${item.change_ingot}")
                    holder.setGone(R.id.tv_num, true)
                    holder.setGone(R.id.tv_fee, true)
                    holder.setGone(R.id.tv_fee_percent, true)
                    // Status "0" and "1" show an arrival time. Any other value, including an empty
                    // string, falls through to the last branch.
                    when (item.status) {
                        "0" -> {// 待到账
                            holder.setGone(R.id.ll_status, false)
                            // tv_arrival_time is made visible again because a reused holder may
                            // come from the last branch, which hides it.
                            holder.setVisible(R.id.tv_arrival_time, true)
                            holder.setTextColor(R.id.tv_arrival_time, getcolor(R.color.c_333))
                            holder.setText(
                                R.id.tv_arrival_time,
                                "预计到账时间:${
                                    DateUtil.dateSimpleFormat(
                                        item.arrival_time * 1000,
                                        "yyyy-MM-dd"
                                    )
                                }"
                            )
                            holder.setTextColor(R.id.tv_status, getcolor(R.color.c_333))
                            holder.setText(R.id.tv_status, "未到账")
                        }
                        "1" -> {// 已到账
                            holder.setGone(R.id.ll_status, false)
                            holder.setVisible(R.id.tv_arrival_time, true)
                            holder.setTextColor(R.id.tv_arrival_time, getcolor(R.color.c_2ea))
                            holder.setText(
                                R.id.tv_arrival_time,
                                "到账时间:${DateUtil.dateSimpleFormat(item.arrival_time * 1000)}"
                            )
                            holder.setTextColor(R.id.tv_status, getcolor(R.color.c_333))
                            holder.setText(R.id.tv_status, "已到账")
                        }
                        else -> {// 兑换失败
                            // This branch hides only the arrival time; ll_status and tv_status
                            // stay visible, with the status text in c_ff3e.
                            holder.setGone(R.id.ll_status, false)
                            holder.setTextColor(R.id.tv_status, getcolor(R.color.c_ff3e))
                            holder.setVisible(R.id.tv_arrival_time, false)
                            holder.setText(R.id.tv_status, "兑换失败")
                        }
                    }
                }
                "5" -> {// 热豆分红
                    holder.setImageResource(R.id.iv_block, R.drawable.ic_withdraw_dividend)
                    holder.setText(R.id.tv_title, item.remark)
                    holder.setGone(R.id.view_space1, false)

                    holder.setText(R.id.tv_time, DateUtil.dateSimpleFormat(item.created_at * 1000))
                    holder.setTextColor(R.id.tv_change_ingot, getcolor(R.color.c_333))
                    holder.setText(R.id.tv_change_ingot, "+${item.change_ingot}")
                    holder.setGone(R.id.tv_num, true)
                    holder.setGone(R.id.tv_fee, true)
                    holder.setGone(R.id.tv_fee_percent, true)

                    holder.setGone(R.id.ll_status, true)
                }
            }
        }
    }

    /**
     * Serializable lets rows be placed in a Bundle or Intent. Amounts and codes are kept as
     * strings and shown unchanged. arrival_time and created_at are in seconds and default to 0L.
     */
    class MyGiftBean : IRVListBean, Serializable {
        var user_id = ""
        var change_ingot = ""
        var type = ""
        var remark = ""
        var img = ""
        var record_id = ""
        var rank_name = ""
        var handling_fee = ""
        var status = ""
        var arrival_time = 0L
        var created_at = 0L
        var handling_rate = ""
    }
}
