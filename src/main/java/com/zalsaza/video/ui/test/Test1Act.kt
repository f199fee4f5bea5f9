/*
 * Shows a withdrawal screen that turns a typed jinbao amount into the ingot it would use. start
 * passes the rate, the ingot balance and the fee percent as string extras. initView reads them
 * back, works out the maximum jinbao, and sets up a text watcher and two clicks. Each input change
 * reruns calculatorIngot, updates the balance line and toggles ll_withdraw, then calls
 * changeTextColor so the label colours match. The submit click sends inputJinbao to liveApi and
 * closes the screen only when the response code equals ResWrapper.SUCCESS.
 */
package com.zalsaza.video.ui.test

import a.tlib.base.BaseActivity
import a.tlib.utils.IntentUtil
import a.tlib.utils.tofloat
import a.tlib.utils.todouble
import a.tlib.utils.toMoney
import a.tlib.utils.showNormalToast
import a.tlib.utils.retrofit.ResWrapper
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import a.tlib.utils.setSingClick
import a.tlib.widget.loading.LoadingDia
import android.app.Activity
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.AbsoluteSizeSpan
import android.view.Gravity
import com.zalsaza.video.R
import com.zalsaza.video.api.liveApi
import kotlinx.android.synthetic.main.act_withdraw.*
import kotlin.jvm.JvmStatic

class Test1Act : BaseActivity() {

    override fun getLayoutId() = R.layout.act_withdraw

    /**
     * Ingot cost of one jinbao, kept as text and parsed each time it is used.
     */
    private var jinbaoRate = ""
    private var ingot = ""
    private var feePercent = ""
    /**
     * Largest whole jinbao the ingot balance can cover; any input above it disables submission.
     */
    private var maxJinbao = 0
    /**
     * useIngot and remainIngot are written only by calculatorIngot and are read when the balance
     * text is built.
     */
    private var useIngot = 0F
    private var remainIngot = 0F
    /**
     * Amount sent by the submit click; the watcher and the max button both set it.
     */
    private var inputJinbao = 0
    /**
     * One dialog instance is shown before each request and dismissed on every outcome.
     */
    private val loadingDia = LoadingDia.newInstance()

    companion object {

        private const val JINBAO_RATE = "jinbao_rate"
        private const val INGOT = "ingot"
        private const val FEE_PERCENT = "fee_percent"

        @JvmStatic
        fun start(act: Activity, jinbao_rate: String, ingot: String, fee_percent: String) {
            // All three values are needed, because initView reads each extra back by these keys.
            act.startActivity(IntentUtil.createIntent(
                    act,
                    Test1Act::class.java,
                    arrayOf(
                            JINBAO_RATE to jinbao_rate,
                            INGOT to ingot,
                            FEE_PERCENT to fee_percent
                    )
            ))
        }
    }

    override fun initView() {
        setTitle("余额提现", 1)
        // 从上一个页面传递过来的金宝率和元宝
        jinbaoRate = intent.getStringExtra(JINBAO_RATE).toString()
        ingot = intent.getStringExtra(INGOT).toString()
        feePercent = intent.getStringExtra(FEE_PERCENT).toString()
        // 计算最大的可提现额度
        maxJinbao = (ingot.tofloat() / jinbaoRate.tofloat()).toInt()

        // Starts disabled because the field is empty, and the colours are then set to match.
        ll_withdraw.isEnabled = false
        changeTextColor()

        tv_jinbao_rate.text = jinbaoRate.todouble().toString()
        tv_remain_ingot.text = "当前剩余${ingot}元宝"

        // 输入提示的字体大小
        val hint = SpannableString("请输入金宝数量")
        // The size is 14 in dp units and covers the whole hint, so typed text keeps its own size.
        hint.setSpan(AbsoluteSizeSpan(14, true), 0, hint.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        et_jinbao.hint = hint
        // 输入框文字变化事件
        et_jinbao.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val sequence = et_jinbao.text.toString()
                if (sequence.isNotEmpty()) {
                    // toInt expects a whole number within Int range.
                    inputJinbao = et_jinbao.text.toString().toInt()
                    // With a maximum of 33, typing 34 shows the limit warning in red and disables
                    // submission; 33 or less enables it.
                    if (inputJinbao > maxJinbao) {
                        tv_remain_ingot.text = "您输入的金额超过账户最大限制，请重新输入"
                        tv_remain_ingot.setTextColor(getColor(R.color.c_ff3e))
                        ll_withdraw.isEnabled = false
                        changeTextColor()

                    } else {
                        // 根据输入的金宝计算剩余元宝数
                        calculatorIngot(inputJinbao)
                        tv_remain_ingot.text = "消耗${useIngot.toString().toMoney()}元宝，剩余${remainIngot.toString().toMoney()}元宝"
                        tv_remain_ingot.setTextColor(getColor(R.color.c_333))
                        ll_withdraw.isEnabled = true
                        changeTextColor()
                    }
                } else {
                    // Clearing the field restores the starting balance text and disables
                    // submission.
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
        // 最大提现
        tv_max.setSingClick {
            // setText fires the watcher, which sets inputJinbao, refreshes the text and enables
            // the button; the lines after it set the same value and text again.
            calculatorIngot(maxJinbao)
            et_jinbao.setText(maxJinbao.toString())
            inputJinbao = maxJinbao
            // 剩余元宝数
            tv_remain_ingot.text = "消耗${useIngot.toString().toMoney()}元宝，剩余${remainIngot.toString().toMoney()}元宝"
        }

        ll_withdraw.setSingClick {
            loadingDia.show(supportFragmentManager)
            // The loading dialog is dismissed on success, on a non-success code and on error; only
            // success finishes the activity.
            liveApi.withdrawToExchange(inputJinbao.toString()).bindMain(this).normalSub(onSucc = {
                if (it.code == ResWrapper.SUCCESS) {
                    showNormalToast("提现成功！", 0, Gravity.CENTER)
                    loadingDia.dismiss()
                    finish()
                } else {
                    showNormalToast("提现失败！", 0, Gravity.CENTER)
                    loadingDia.dismiss()
                }
            }, error = { loadingDia.dismiss() })
        }


    }

    private fun calculatorIngot(jinbao: Int) {
        // 消耗的元宝
        useIngot = jinbao * jinbaoRate.tofloat()
        // 剩余的元宝
        remainIngot = ingot.toFloat() - useIngot
    }

    // 根据是否可以点击改变文字的样式
    private fun changeTextColor() {
        // Called after every change to ll_withdraw.isEnabled, because the colours do not follow it
        // on their own.
        if (ll_withdraw.isEnabled) {
            tv_withdraw_content_1.setTextColor(getColor(R.color.c_ffe5))
            tv_withdraw_content_2.setTextColor(getColor(R.color.c_999))
        } else {
            tv_withdraw_content_1.setTextColor(getColor(R.color.c_333))
            tv_withdraw_content_2.setTextColor(getColor(R.color.c_666))
        }
    }
}
