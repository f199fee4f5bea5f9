/*
 * Shows a bottom popup for buying gift diamonds. It loads a price list into a three-column grid
 * and tracks the chosen tier. An agreement toggle and the chosen tier together decide whether the
 * pay button works, and the tier id goes into a WeChat or Alipay order request. The constructor
 * runs initView, which finds every widget through the view built in onCreateContentView, wires the
 * clicks and starts the price request. Every context cast assumes the popup was created with a
 * BaseActivity.
 */
package com.zalsaza.video.ui.video.dia

import android.app.Activity
import a.tlib.base.BaseActivity
import a.tlib.base.BaseTAdapter
import a.tlib.base.MyViewHolder
import a.tlib.utils.ProgressDiaUtil
import a.tlib.utils.retrofit.bindIo
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.R
import com.zalsaza.video.api.newApi
import com.zalsaza.video.biz.PayBiz
import com.zalsaza.video.model.GiftLinkBean
import com.zalsaza.video.model.GiftListBean
import com.zalsaza.video.ui.main.CommonWebActivity
import com.zalsaza.video.ui.user.dialog.PayDia
import razerdp.basepopup.BasePopupWindow

class GiftRechargeDia(context: Context, diamond: Int):BasePopupWindow(context) {
    var view: View? = null
    var linkBean: GiftLinkBean? = null
    val priceList = mutableListOf<GiftListBean>()
    val priceAdapter=GiftPriceAdapter()
    /**
     * Stays empty until a price tier is tapped; the pay button is kept disabled while it is empty.
     */
    var giftAmountId="";
    var diamondNum = diamond;
    init{
        initView()
    }
    fun initView(){
        view?.findViewById<TextView>(R.id.tv_diamond_num)?.text="钻石数量："+diamondNum
        val read = view?.findViewById<TextView>(R.id.tv_read)
        val commit = view?.findViewById<TextView>(R.id.tv_commit)
        read?.isSelected=true
        // Starts disabled because no tier is chosen yet, even though the agreement starts
        // selected.
        commit?.isEnabled=false;
        // The agreement toggle controls whether the pay button is usable, once a price is chosen
        read?.setSingClick {
            read.isSelected=!read.isSelected
            commit?.isSelected=read.isSelected
            commit?.isEnabled=read.isSelected && giftAmountId.isNotEmpty()
        }
        commit?.setSingClick {
            payDia=PayDia.showFra().show((context as BaseActivity).supportFragmentManager);
            // The callback gets the channel chosen in PayDia. Both branches send the stored tier
            // id with trade type "APP" and dismiss the progress overlay in the finnal callback.
            payDia?.okLick = {
                ProgressDiaUtil.show(payDia)
                if (it==PayDia.PAY_WX){
                    newApi.payGiftAmount("wxpay","APP",giftAmountId).bindIo((context as BaseActivity)).normalSub({
                        PayBiz.payWX(it.data)
                    },finnal = {
                        ProgressDiaUtil.dismiss()
                    })
                }else if (it==PayDia.PAY_ZFB){
                    newApi.payGiftAmount("alipay","APP",giftAmountId).bindIo((context as BaseActivity)).normalSub({
                        PayBiz.payZFB((context as BaseActivity),it.data)
                    },finnal = {
                        ProgressDiaUtil.dismiss()
                    })
                }
            }

        }
        // Both protocol links do nothing until the price request has filled linkBean.
        view?.findViewById<TextView>(R.id.tv_user_protocol)?.setSingClick {
            linkBean?.one?.let { CommonWebActivity.startAct(context as Activity, it) };
        }
        view?.findViewById<TextView>(R.id.tv_server_protocol)?.setSingClick {

            linkBean?.two?.let { CommonWebActivity.startAct(context as Activity, it) };
        }

        val recyclerView = view?.findViewById<RecyclerView>(R.id.rv)
        recyclerView?.adapter=priceAdapter
        recyclerView?.layoutManager=GridLayoutManager(context,3)
        // Selects only the tapped entry and clears the rest; for example, tapping position 1 of
        // three tiers leaves 0 and 2 unselected. A tier id is now set, so the button follows the
        // agreement toggle alone.
        priceAdapter.setOnItemClickListener { adapter, view, position ->
            if (priceList.size>0){
                for (i in 0 until priceList.size){
                    if (i==position){
                        priceList.get(position).isSelect=true
                        giftAmountId=priceList.get(position).id;
                        commit?.isSelected=read!!.isSelected
                        commit?.isEnabled=read!!.isSelected
                    }else{
                        priceList.get(i).isSelect=false
                    }
                }
            }
            priceAdapter.notifyDataSetChanged()
            // Reads the tapped entry directly, so position must lie within priceList.
            commit?.text="确认支付${priceList.get(position).rmb}元";
        }
        initGiftPrice()
        // Observed with the activity as lifecycle owner. A true result closes this popup and the
        // pay dialog, and a false one leaves both open so the user can retry.
        LiveEventBus.get("pay_result", Boolean::class.java).observe((context as BaseActivity)) {
            if (it){
                dismiss()
                payDia?.dismiss()
            }
        }
    }

    private fun initGiftPrice() {
        priceList.clear()
        newApi.getGiftAmountList().bindMain((context as BaseActivity)).normalSub({
            it.data?.list?.run {
                for (i in 0 until size) {
                    val giftListBean = get(i)
                    // Copies each entry with isSelect false so no tier is preselected after a
                    // reload; setList runs once per item with the same growing list.
                    priceList.add(GiftListBean(giftListBean.id,giftListBean.diamond,giftListBean.money,false));
                    priceAdapter.setList(priceList)
                }
            }
            linkBean=it.data?.link
        })
    }

    override fun onCreateContentView(): View {
        view = createPopupById(R.layout.dia_gift_recharge)
        return view!!
    }
    /**
     * Slides up from one full height below its resting place over 200 ms; the dismiss animation
     * below runs the reverse path.
     */
    override fun onCreateShowAnimation(): Animation {
        val ta = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
            1f, Animation.RELATIVE_TO_SELF, 0f)
        ta.duration = 200
        return ta
    }

    override fun onCreateDismissAnimation(): Animation {
        val ta = TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f,
            Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF,
            0f, Animation.RELATIVE_TO_SELF, 1f)
        ta.duration = 200
        return ta
    }
    /**
     * Binds each tier's diamond count, price label and selection highlight; after a tap,
     * notifyDataSetChanged refreshes the highlight.
     */
    inner class GiftPriceAdapter():BaseTAdapter<GiftListBean>(R.layout.item_gift_price) {
        override fun convert(holder: MyViewHolder, item: GiftListBean) {
            holder.getView<TextView>(R.id.tv_diamond_amount).text=item.diamond.toString()
            holder.getView<TextView>(R.id.tv_rmb_amount).text=item.rmb+"元"
            holder.getView<RelativeLayout>(R.id.rl_root).isSelected=item.isSelect
        }
    }
    /**
     * Holds the open pay dialog so the progress overlay and the pay_result handler can reach it.
     */
    var payDia: PayDia?=null
}
