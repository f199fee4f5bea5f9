package com.zalsaza.video.wxapi

import android.app.Activity
import android.os.Bundle
import com.jeremyliao.liveeventbus.LiveEventBus
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.zalsaza.video.biz.ShareBiz

/**
 * WeChat's callback screen: WeChat starts it with its answer to ShareBiz's requests. A granted
 * sign-in posts "wx_author" with the auth code, which OneLoginBiz sends to wxLogin.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ShareBiz.wxapi.handleIntent(intent, this)
        // Finishes at once, because this screen has nothing to show.
        finish()
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // Share results and denied or cancelled sign-ins post nothing.
        if (resp is SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            LiveEventBus.get("wx_author", Map::class.java).post(hashMapOf<String, Any>("code" to resp.code))
        }
    }
}
