/*
 * Fragment hosting a Tencent IM ChatLayout for a one-to-one chat. One newInstance passes a ready
 * ChatInfo, the other only a user id and nickname; initView prefers the ChatInfo and otherwise
 * builds a C2C one from the two strings. It then hands the info to the layout, initialises it and
 * styles the title bar, whose back button finishes the host activity; exitChat is called when the
 * view is destroyed.
 */
package com.zalsaza.video.ui.user.fra

import a.tlib.base.BaseFragment
import a.tlib.utils.IntentUtil
import a.tlib.utils.getStringArgument
import a.tlib.utils.getcolor
import a.tlib.utils.hide
import android.os.Bundle
import android.view.View
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.base.ITitleBarLayout
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.zalsaza.video.R

class ChatFra : BaseFragment() {
    companion object {
        private val CHATINFO = "chatInfo"
        private val USER_ID = "user_id"
        private val NICK_NAME = "nick_name"
        @JvmStatic
        fun newInstance(chatInfo: ChatInfo): ChatFra {
            val args = Bundle()
            IntentUtil.fillBundleArguments(args, arrayOf<Pair<String, Any?>>(CHATINFO to chatInfo))
            val fragment = ChatFra()
            fragment.arguments = args
            return fragment
        }

        @JvmStatic
        fun newInstance(user_id: String, nick_name: String): ChatFra {
            val args = Bundle()
            IntentUtil.fillBundleArguments(args, arrayOf<Pair<String, Any?>>(USER_ID to user_id, NICK_NAME to nick_name))
            val fragment = ChatFra()
            fragment.arguments = args
            return fragment
        }
    }

    private var chatInfo: ChatInfo? = null
    override fun getLayoutId() = R.layout.fra_chat
    override fun initView() {
        // The chat info given to newInstance, else one built from USER_ID and NICK_NAME, typed as C2C.
        chatInfo = arguments?.getSerializable(CHATINFO) as? ChatInfo ?: ChatInfo().apply {
            id = getStringArgument(USER_ID)
            chatName = getStringArgument(NICK_NAME)
            type = TIMConversationType.C2C
        }

        // setChatInfo comes before initDefault, and the title bar is set up after both.
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).setChatInfo(chatInfo)
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).initDefault()
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).titleBar.setOnLeftClickListener { act.finish() }
        // Right-hand title bar buttons are hidden, leaving only the back icon and the centred
        // title.
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).titleBar.rightGroup.hide()
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).titleBar.setTitle(chatInfo?.chatName, ITitleBarLayout.POSITION.MIDDLE)
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).titleBar.setBackgroundColor(getcolor(R.color.white))
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).titleBar.setLeftIcon(R.drawable.img_titlebar_back)

        // The field is only read inside initView, so it is cleared once the layout holds the info.
        chatInfo = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The chat is left when its view goes, so it stays active while the screen is in the background.
        requireView().findViewById<ChatLayout>(R.id.tx_chatLayout).exitChat()
    }

}
