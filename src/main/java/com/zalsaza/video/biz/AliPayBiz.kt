/*
 * Runs the Alipay account authorization and keeps the resulting auth code for a later bind
 * request. getAliAuthParam fetches signed parameters from the server, joins them into a query
 * string and runs the SDK's AuthTask on a worker thread. The raw result map goes to a main-looper
 * Handler, which parses it with AuthResult, stores the auth code on success and posts true or
 * false on the "auth_result" event. bindAlipay sends that stored code, so it belongs after a
 * successful authorization. clearAlipayInfo resets the persisted binding fields.
 */
package com.zalsaza.video.biz

import a.tlib.base.BaseActivity
import a.tlib.logger.YLog
import a.tlib.utils.SPUtil
import a.tlib.utils.retrofit.bindMain
import a.tlib.utils.retrofit.normalSub
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import com.alipay.sdk.app.AuthTask
import com.jeremyliao.liveeventbus.LiveEventBus
import com.zalsaza.video.api.newApi

object AliPayBiz {
    val SDK_PAY_FLAG = 1
    val SDK_AUTH_FLAG = 2
    var authInfo = ""
    var isBind: Boolean by SPUtil("", false)
    var bindId: String by SPUtil("", "")
    var nickName: String by SPUtil("", "")
    var code = ""
    /**
     * Bound to the main looper, so parsing, storing the code and posting the event happen on the
     * UI thread even though authV2 returns on a worker thread.
     */
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == SDK_AUTH_FLAG) {
                // Passing true strips surrounding quotes from the parsed values, so a value like
                // "\"200\"" compares equal to "200" below.
                val result = AuthResult(msg.obj as Map<String, String>, true)
                val resultStatus = result.resultStatus

                // 判断resultStatus 为“9000”且result_code 为“200”则代表授权成功
                if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(result.resultCode, "200")) {
                    // 保存授权码，供绑定支付宝时使用
                     code = result.authCode

                    // Subscribers to "auth_result" learn the outcome; true means code now holds
                    // the fresh auth code.
                    LiveEventBus.get("auth_result", Boolean::class.java).post(true)
                    YLog.d(result)
                } else {
                    LiveEventBus.get("auth_result", Boolean::class.java).post(false)
                    // 其他状态值则为授权失败
                    YLog.e(result.toString())
                }
            }
        }
    }

    @JvmStatic
    fun getAliAuthParam(act: BaseActivity) {
        newApi.getAliAuthParam()
            .bindMain(act)
            .normalSub {
                // A null data body leaves authInfo unchanged and starts no authorization, so no
                // auth_result event is posted.
                it.data?.let {
                    // Fields are joined with & in this fixed order, and each value is inserted as
                    // received.
                    authInfo = "apiname=${it.apiname}&" +
                            "method=${it.method}&" +
                            "app_id=${it.app_id}&" +
                            "app_name=${it.app_name}&" +
                            "biz_type=${it.biz_type}&" +
                            "pid=${it.pid}&" +
                            "product_id=${it.product_id}&" +
                            "scope=${it.scope}&" +
                            "target_id=${it.target_id}&" +
                            "auth_type=${it.auth_type}&" +
                            "sign_type=${it.sign_type}&" +
                            "sign=${it.sign}"
                    // authV2 blocks while the Alipay screen is shown, so it runs off the main
                    // thread and hands its result back through mHandler with SDK_AUTH_FLAG.
                    Thread(Runnable {
                        val authResult = AuthTask(act).authV2(authInfo, true)
                        val msg = Message()
                        msg.what = SDK_AUTH_FLAG
                        msg.obj = authResult
                        mHandler.sendMessage(msg)
                    }).start()

                }
            }


    }

    @JvmStatic
    fun bindAlipay(act: BaseActivity) {
        // Sends whatever code currently holds; code lives only in memory, so it is empty until an
        // authorization succeeds in this process.
        newApi.bindAlipay(code)
            .bindMain(act)
            .normalSub()
    }

    @JvmStatic
    fun clearAlipayInfo() {
        // These three properties are SPUtil-delegated, so the reset is written to preferences and
        // outlives the process.
        isBind = false
        bindId = ""
        nickName = ""
    }

    /**
     * 获取授权码的返回码
     */
    class AuthResult(rawResult: Map<String, String>, removeBrackets: Boolean) {
        /**
         * 处理成功的状态码
         */
        var resultStatus: String = ""

        /**
         * 结果
         */
        var result: String = ""

        /**
         * 结果描述
         */
        var memo: String = ""

        /**
         * 返回码
         */
        var resultCode: String = ""

        /**
         * 授权码
         */
        var authCode: String = ""

        /**
         * 支付宝用户在商家App中的唯一标识
         */
        var alipayOpenId: String = ""

        /**
         * Only the three known keys are copied; toString turns a null map value into the text
         * "null".
         */
        init {
            for (key in rawResult.keys) {
                if (TextUtils.equals(key, "resultStatus")) {
                    resultStatus = rawResult[key].toString()
                } else if (TextUtils.equals(key, "result")) {
                    result = rawResult[key].toString()
                } else if (TextUtils.equals(key, "memo")) {
                    memo = rawResult[key].toString()
                }
            }
            // Splits result into key=value pairs, e.g. "result_code=200&auth_code=abc" gives
            // resultCode "200" and authCode "abc"; other pairs are ignored and an empty result
            // matches nothing.
            result.split("&").forEach {
                when {
                    it.startsWith("alipay_open_id") -> {
                        alipayOpenId = removeBrackets(getValue("alipay_open_id=", it), removeBrackets)
                    }
                    it.startsWith("auth_code") -> {
                        authCode = removeBrackets(getValue("auth_code=", it), removeBrackets)
                    }
                    it.startsWith("result_code") -> {
                        resultCode = removeBrackets(getValue("result_code=", it), removeBrackets)
                    }
                }
            }

        }

        /**
         * Removes at most one leading and one trailing double quote; when remove is false or str
         * is empty, str comes back unchanged.
         */
        private fun removeBrackets(str: String, remove: Boolean): String {
            var str = str
            return if (remove && !TextUtils.isEmpty(str)) {
                if (str.startsWith("\"")) {
                    str = str.replaceFirst("\"".toRegex(), "")
                }
                if (str.endsWith("\"")) {
                    str = str.substring(0, str.length - 1)
                }
                str
            } else str
        }

        /**
         * Relies on data starting with header; it drops header.length characters and returns the
         * rest.
         */
        private fun getValue(header: String, data: String): String {
            return data.substring(header.length, data.length)
        }
    }
}
