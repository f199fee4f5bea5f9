/*
 * Starts WeChat and Alipay payments from prepay strings. Each entry point first rejects null or
 * empty input, then checks that the payment app is installed, showing an error toast and returning
 * on failure. The remaining work runs in a GlobalScope coroutine on the IO dispatcher. For WeChat,
 * the prepay JSON is mapped into a PayReq and sent through ShareBiz.wxapi, and no result is
 * handled here. For Alipay, payV2 runs on IO, its result map is wrapped in ZFBPayResult, and the
 * main thread then posts "pay_result" on LiveEventBus.
 */
package com.zalsaza.video.biz

import a.tlib.LibApp
import a.tlib.logger.YLog
import a.tlib.utils.ProgressDiaUtil
import a.tlib.utils.ToastUtil
import a.tlib.utils.gson.GsonUtil
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.fragment.app.FragmentActivity
import com.alipay.sdk.app.PayTask
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelpay.PayReq
import com.zalsaza.video.model.Prepay
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object PayBiz {

    @JvmStatic
    fun hasInstallZFB(): Boolean {
        // Asks the package manager whether any activity handles the alipays scheme; a null
        // component means none does.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(LibApp.app.packageManager)
        return componentName != null
    }

    @JvmStatic
    fun hasInstallWX(): Boolean {
        return ShareBiz.wxapi.isWXAppInstalled
    }


    @JvmStatic
    fun payWX(request: String?) {
        YLog.d(request)
        if (request.isNullOrEmpty()) {
            ToastUtil.error("支付异常")
            return
        }
        if (!hasInstallWX()) {
            ToastUtil.error("您还没有安装微信")
            return
        }

        GlobalScope.launch(Dispatchers.IO) {
            // Each Prepay field is copied one-to-one into the PayReq field of matching meaning,
            // including the `package` field, which needs backticks because it is a Kotlin keyword.
            val prepay = GsonUtil.toBean(request, Prepay::class.java)
            val req = PayReq()
            req.appId = prepay.appid
            req.partnerId = prepay.partnerid
            req.prepayId = prepay.prepayid
            req.packageValue = prepay.`package`
            req.nonceStr = prepay.noncestr
            req.timeStamp = prepay.timestamp
            req.sign = prepay.sign
            ShareBiz.wxapi.sendReq(req)

        }
    }

    @JvmStatic
    fun payZFB(act: FragmentActivity, prepay: String?) {
        YLog.d(prepay)
        if (prepay.isNullOrEmpty()) {
            ToastUtil.error("支付异常")
            return
        }
        if (!hasInstallZFB()) {
            ToastUtil.error("您还没有安装支付宝")
            return
        }

        GlobalScope.launch(Dispatchers.IO) {

            val alipay = PayTask(act)
            // payV2 waits for the Alipay flow to finish, which is why it runs on the IO dispatcher
            // and the result handling switches back to Main.
            val payV2 = alipay.payV2(prepay, true)

            val aliPayResult = ZFBPayResult(payV2)
            val result: String? = aliPayResult.result // 同步返回需要验证的信息
            val resultStatus: String? = aliPayResult.resultStatus
            GlobalScope.launch(Dispatchers.Main) {
                // The progress dialog is dismissed on both outcomes, before the status is checked.
                ProgressDiaUtil.dismiss()
                // Only the exact status "9000" counts as success; any other status, including
                // null, posts false and shows the failure toast.
                if (resultStatus == "9000") {
                    val jsonObject: JSONObject =
                        JSONObject(result).getJSONObject("alipay_trade_app_pay_response")
                    val orderId = if (jsonObject.has("out_trade_no")) {
                        jsonObject.getString("out_trade_no")
                    } else null
                    ToastUtil.success("支付成功")
                    LiveEventBus.get("pay_result", Boolean::class.java).post(true)
                } else {
                    LiveEventBus.get("pay_result", Boolean::class.java)
                        .post(false)
                    ToastUtil.error("支付失败")
                }

            }

        }
    }

    /**
     * Copies only the "resultStatus", "result" and "memo" entries from the raw map; other keys are
     * ignored, and a null map leaves all three properties null.
     */
    class ZFBPayResult(rawResult: MutableMap<String, String>?) {

        var resultStatus: String? = null
            private set
        var result: String? = null
            private set
        var memo: String? = null
            private set

        init {
            rawResult?.apply {
                for (key in keys) {
                    if (TextUtils.equals(key, "resultStatus")) {
                        resultStatus = get(key)
                    } else if (TextUtils.equals(key, "result")) {
                        result = get(key)
                    } else if (TextUtils.equals(key, "memo")) {
                        memo = get(key)
                    }
                }
            }
        }

        /**
         * Formats the three fields as "resultStatus={...};memo={...};result={...}", with null
         * fields printed as "null".
         */
        override fun toString(): String {
            return "resultStatus={$resultStatus};memo={$memo};result={$result}"
        }

    }

}
