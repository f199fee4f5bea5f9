/*
 * Bottom sheet for tipping the given short video with a gift. It loads the gift list and the
 * user's gold figures, lets one gift be selected in a grid, takes a count from GiftNumDia and a
 * password from GiftPayDia, then calls sendGift. The selected gift lives in clickBean, which both
 * the send button and loadListData read.
 */
package com.zalsaza.video.ui.video.dia

import a.tlib.base.BaseRVDia
import a.tlib.base.MyViewHolder
import a.tlib.utils.AppUtil
import a.tlib.utils.AutoSizeUtil
import a.tlib.utils.IntentUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.getSerializableArgument
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.string
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.ruffian.library.widget.RLinearLayout
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.model.GiftListBean
import com.zalsaza.video.model.ShortVideoBean
import com.zalsaza.video.ui.user.act.MyGoldAct
import com.zalsaza.video.ui.user.dialog.GiftPayDia
import com.zalsaza.video.util.goodsCommonOptions
import kotlinx.android.synthetic.main.dia_gift.*

/**
 * des：直播礼物
 */
class GiftDia : BaseRVDia<GiftListBean.Gift, GiftDia.GiftAdapter>() {

    init {
        setAnimStyle(R.style.DiaAnimBottom)
        // Landscape anchors the sheet bottom-right, with its width fixed in onStart; portrait
        // spans the full width.
        if (AppUtil.isHorizontalScreen()) { //横屏
            gravity = Gravity.BOTTOM or Gravity.RIGHT
        } else { //竖屏
            widthScale = 1f
            gravity = Gravity.BOTTOM
        }
    }

    companion object {
        private const val DATA: String = "data"

        @JvmStatic
        fun newInstance(
            data: ShortVideoBean
        ): GiftDia {
            val fragment = GiftDia()
            val bundle = Bundle()
            // The video is stored under DATA, and onViewInited reads it back with !!, so the
            // dialog must be created through this method.
            IntentUtil.fillBundleArguments(bundle, arrayOf<Pair<String, Any?>>(DATA to data))
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId() = R.layout.dia_gift
    override var adapter: GiftAdapter = GiftAdapter()


    override fun onViewInited() {
        val bean = getSerializableArgument(DATA)!! as ShortVideoBean
        if (AppUtil.isHorizontalScreen()) {
            // Landscape shows five gifts per row, portrait four.
            rv.layoutManager = GridLayoutManager(act, 5)
        } else {
            rv.layoutManager = GridLayoutManager(act, 4)
        }

        ll_recharge.setSingClick {
            MyGoldAct.start(act)
            dismiss()
        }

        ll_num.setSingClick {
            //出现弹出框
            val giftNumDia = GiftNumDia.newInstance()
            // Must be set before show, because GiftNumDia binds its six count views to this
            // lambda; the tapped view's text becomes the count sent with the gift.
            giftNumDia.click = {
                tv_num.text = (it as TextView).text
                giftNumDia.dismiss()
            }
            giftNumDia.show(fragmentManager)
        }


        tv_send.setSingClick {
            // Sending needs a selected gift. The pay dialog gets the gift's gold price and passes
            // the entered password to the callback below.
            if (clickBean == null) {
                ToastUtil.error("请选择礼物")
            } else {
                val giftPayDia = GiftPayDia.newInstance(clickBean!!.golds)
                giftPayDia.show(fragmentManager).password = {
                    liveApi.sendGift(clickBean!!.id, tv_num.string, bean.id, it)
                        .bindMain(this)
                        .normalSub({
                            // On success the list is reloaded to refresh the remaining allowance
                            // and balance, and the pay dialog is closed. On failure it stays open
                            // and the error message is shown centered.
                            ToastUtil.success("打赏成功")
                            loadListData()//刷新
                            giftPayDia.dismiss()
                        }, {
                            it?.message.showNormalToast(0, Gravity.CENTER)
                        }, null, null, null, null, false)
                }
            }
        }

        // Single selection: every gift is cleared, the tapped one is flagged and kept in
        // clickBean, then the whole grid rebinds. Tapping index 2 leaves only item 2 highlighted.
        adapter.setOnItemClickListener { data, view, i ->
            adapter.data.forEach {
                it.select = false
            }
            adapter.data[i].select = true
            clickBean = adapter.data[i]
            adapter.notifyDataSetChanged()
        }

        loadListData()
    }


    // Selected gift; null until the first tap and never reset in this class.
    var clickBean: GiftListBean.Gift? = null
    override fun loadListData() {
        liveApi.giftList()
            .bindMain(this)
            .normalSub({
                it.data?.let {
                    // The list is only replaced while nothing is selected. A reload after sending
                    // therefore keeps the grid and its selection, and only the two gold labels
                    // change.
                    if (clickBean == null) {
                        loadSuccess(it.list)
                    }
                    tv_today_gold.text = "今日剩余"+it.surplus_limit;
                    tv_balance.text = it.available_gold;
                }
            }, {
                loadFailure(it)
            })
    }


    override fun onStart() {
        super.onStart()
        if (AppUtil.isHorizontalScreen())
            // In landscape the window is fixed at 900pt converted to pixels wide, with the height
            // wrapping content; portrait relies on widthScale from init.
            dialog?.window?.setLayout(AutoSizeUtil.pt2px(900f), WindowManager.LayoutParams.WRAP_CONTENT)//设置窗口大小
    }

    inner class GiftAdapter : BaseQuickAdapter<GiftListBean.Gift, MyViewHolder>(R.layout.item_dia_gift) {
        override fun convert(helper: MyViewHolder, item: GiftListBean.Gift) {
            helper.setText(R.id.tv_name, item.name)
            helper.setText(R.id.tv_price, item.golds)
            (helper.getView(R.id.ll_1) as RLinearLayout).isSelected = item.select
            helper.setImageUrl(R.id.iv_cover, item.cover, goodsCommonOptions)
        }
    }
}
