/*
 * Lets the user turn a typed number of jinbao into a withdrawal, priced in ingot at the rate
 * passed in through start. initView reads the three extras and works out max_jinbao. It also hooks
 * a TextWatcher that checks each edit against that cap, recomputes use_ingot and remain_ingot
 * through calculatorIngot, and enables or disables ll_withdraw. Each change of that enabled state
 * is followed by changeTextColor, because the label colours do not follow it on their own. The
 * submit click sends input_jinbao to withdrawToExchange; on a success code it opens
 * WithdrawDetailAct and closes this screen.
 */
package com.zalsaza.video.ui.user.act

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.setSingClick
import a.tlib.utils.showNormalToast
import a.tlib.utils.todouble
import a.tlib.utils.tofloat
import a.tlib.utils.toMoney
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.widget.loading.LoadingDia

import android.app.Activity
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import android.widget.Toast

import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import com.zalsaza.video.biz.UserBiz

import kotlinx.android.synthetic.main.act_withdraw.*

/**
 * 余额提现界面
 */
class WithdrawAct : BaseActivity() {

    // The keys name the intent extras that start writes and initView reads back, so both sides
    // must go through these same constants.
    companion object {
        private const val JINBAO_RATE = "jinbao_rate"
        private const val INGOT = "ingot"
        private const val FEE_PERCENT = "fee_percent"
        @JvmStatic
        fun start(
                act: Activity,
                jinbao_rate: String,
                ingot: String,
                fee_percent: String
        ) {
            act.startActivity(
                IntentUtil.createIntent(
                    act,
                    WithdrawAct::class.java,
                    JINBAO_RATE to jinbao_rate,
                    INGOT to ingot,
                    FEE_PERCENT to fee_percent
                )
            )
        }
    }

    override fun getLayoutId() = R.layout.act_withdraw

    private var input_jinbao: Int = 0 // 输入要兑换的金宝数量
    private var use_ingot: Float = 0f // 兑换消耗的元宝
    private var remain_ingot: Float = 0f // 剩余的元宝
    private var max_jinbao: Int = 0 // 最大的金宝数量（按照当前的兑换比例，兑换出来的金宝）
    private var jinbao_rate : String = "" // 金宝兑换率
    private var ingot : String = "" // 元宝
    private var fee_percent : String = ""
    private val loadingDia = LoadingDia.newInstance()


    override fun initView() {
        setTitle("余额提现", 1)
        jinbao_rate = intent.getStringExtra(JINBAO_RATE).toString()
        ingot = intent.getStringExtra(INGOT).toString()
        fee_percent = intent.getStringExtra(FEE_PERCENT).toString()

        // Division then toInt drops the fraction: ingot "100" at rate "2.5" gives 40, and at rate
        // "3" gives 33, with 33.3 cut down.
        max_jinbao = (ingot.tofloat() / jinbao_rate.tofloat()).toInt()

        // Submit stays blocked until a non-empty amount within the cap is typed.
        ll_withdraw.isEnabled = false
        changeTextColor()

        tv_jinbao_rate.text = jinbao_rate.todouble().toString()
        tv_remain_ingot.text = "当前剩余" + ingot + "元宝"

        val hint = SpannableString("请输入金宝数量")
        val sizeSpan = AbsoluteSizeSpan(14,true)
        //设置hint的字体大小（文字大小，单位sp，true）
        hint.setSpan(sizeSpan, 0, hint.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        et_jinbao.hint = hint

        // Runs on every edit, including the setText done by the max button.
        et_jinbao.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {
                if (et_jinbao.text.toString().isNotEmpty()){
                    // Read as a number and cut to whole jinbao; a number past Int's range reads as
                    // Int.MAX_VALUE (over the cap) and text that is no number (".") as 0.
                    input_jinbao = et_jinbao.text.toString().toDoubleOrNull()?.toInt() ?: 0
                    // Over the cap, the balance line turns into a red warning and submit is
                    // blocked, while input_jinbao still holds the rejected number.
                    if (input_jinbao > max_jinbao){
                        tv_remain_ingot.text = "您输入的金额超过账户最大限制，请重新输入"
                        tv_remain_ingot.setTextColor(getColor(R.color.c_ff3e))
                        ll_withdraw.isEnabled = false
                        changeTextColor()
                    }else{
                        // Within the cap, 0 included: with ingot 100 and rate 2.5, typing 10 gives
                        // use_ingot 25 and remain_ingot 75, and submit is enabled.
                        calculatorIngot(input_jinbao)
                        tv_remain_ingot.text = "消耗${use_ingot.toString().toMoney()}元宝，剩余${remain_ingot.toString().toMoney()}元宝"
                        tv_remain_ingot.setTextColor(getColor(R.color.c_333))
                        ll_withdraw.isEnabled = true
                        changeTextColor()
                    }
                }else{
                    // An empty field restores the plain balance line and blocks submit.
                    tv_remain_ingot.text = "当前剩余${ingot}元宝"
                    ll_withdraw.isEnabled = false
                    changeTextColor()
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

        setClick()
    }

    private fun setClick() {
        //最大
        tv_max.setSingClick {
            // The setText below fires the watcher, which recomputes the same values and enables
            // submit; the next lines then set input_jinbao and rewrite the balance text again.
            calculatorIngot(max_jinbao)
            et_jinbao.setText(max_jinbao.toString())
            input_jinbao = max_jinbao
            tv_remain_ingot.text = "消耗${use_ingot.toString().toMoney()}元宝，剩余${remain_ingot.toString().toMoney()}元宝"
        }

        //提交
        ll_withdraw.setSingClick {
            // The dialog is dismissed on each outcome: a success code, any other code, and a
            // network error.
            loadingDia.show(supportFragmentManager)
            liveApi.withdrawToExchange(input_jinbao.toString()).bindMain(this).normalSub(onSucc = {
                if (it.code == ResWrapper.SUCCESS){
                    // arrival_time is read from the response data map and handed to the detail
                    // screen as text.
                    val arrivalTime = it.data?.get("arrival_time").toString()
                    "提现成功！".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
                    loadingDia.dismiss()
                    // The detail screen gets the jinbao count, the stored phone and the server's
                    // arrival time, and finish removes this screen so that back does not return to
                    // it.
                    WithdrawDetailAct.start(act,input_jinbao.toString(),UserBiz.phone,arrivalTime)
                    finish()
                }else{
                    "提现失败！".showNormalToast(Toast.LENGTH_SHORT, Gravity.CENTER)
                    loadingDia.dismiss()
                }
            }, error = { loadingDia.dismiss() })
        }
    }

    /**
     * @desc 计算消耗的元宝、剩余的元宝（消耗 = 金宝数量 * 金宝汇率、剩余 = 元宝 - 消耗）
     * @param jinbao 兑换的金宝数量
     */
    private fun calculatorIngot(jinbao: Int){
        // Cost is jinbao times rate, so at max_jinbao the remainder is what the cut in initView
        // left over: 100 ingot at rate 3 leaves 1 after 33 jinbao.
        use_ingot = jinbao * jinbao_rate.tofloat()
        remain_ingot = ingot.toFloat() - use_ingot
    }

    /**
     *  @desc 根据提现按钮是否可用切换字体颜色
     */
    private fun changeTextColor(){
        // White and light grey go with the enabled button and darker greys with the disabled one;
        // callers run this after each isEnabled change.
        if (ll_withdraw.isEnabled){
            tv_withdraw_content_1.setTextColor(getColor(R.color.white))
            tv_withdraw_content_2.setTextColor(getColor(R.color.c_999))
        }else{
            tv_withdraw_content_1.setTextColor(getColor(R.color.c_333))
            tv_withdraw_content_2.setTextColor(getColor(R.color.c_666))
        }
    }
}
