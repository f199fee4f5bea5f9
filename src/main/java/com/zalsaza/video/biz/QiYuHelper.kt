package com.zalsaza.video.biz

import androidx.fragment.app.FragmentActivity
import com.zalsaza.video.ui.user.act.ChatAct

/**
 * Customer service: a one-to-one chat with the service account, opened in the app's own chat page.
 */
object QiYuHelper {
    // The service account's user id on the server.
    const val SERVICE_ID = "10000"

    /**
     * Logged-out users are sent to login first. The title is shown on the chat page; null shows
     * IMBiz.serviceName.
     */
    fun startChatUI(ctx: FragmentActivity, title: String?) {
        // Once login is started, this call returns without opening the chat.
        if (UserBiz.notLogin) {
            OneLoginBiz.start(ctx)
            return
        }
        // The service account's id is the chat's peer id.
        ChatAct.start(ctx, SERVICE_ID, title ?: IMBiz.serviceName)
    }
}
