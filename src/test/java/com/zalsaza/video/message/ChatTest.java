/*
 * Runs the app under AppHost against the replacement server to check TUIKit chat. In the first
 * test, signing in and opening MainActivity logs the IM user in. A message is then sent from
 * another user's page, and the receiving account sees it later. In the second test, the server
 * marks the account as signed in elsewhere. The app then asks whether to continue: continuing
 * clears the mark and logs in, while cancelling leaves the user signed out. Each test gets a fresh
 * AppHost, and stop() ends its screens and server.
 */
package com.zalsaza.video.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.fragment.app.FragmentActivity;
import com.tencent.qcloud.tim.uikit.TUIKit;
import com.tencent.qcloud.tim.uikit.modules.chat.ChatLayout;
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.biz.UserBiz;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.user.act.ChatAct;
import com.zalsaza.video.ui.user.act.MineOtherAct;
import com.zalsaza.video.ui.user.fra.ChatFra;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** IM sign-in at start and one-to-one chat from another user's page. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    @Test public void messageReachesTheOtherUser() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        host.launch(MainActivity.class, null);
        // The replacement server answers this phone as user 10001, and TUIKit is logged in as that
        // id once MainActivity has started.
        assertEquals("10001", TUIKit.getLoginUser());

        host.launch(MineOtherAct.class, new Intent().putExtra("id", "10002"));
        host.tapId(R.id.tv_chat);
        assertEquals(ChatAct.class, host.topActivity().getClass());
        assertTrue(host.texts().contains("阿月"));
        ChatLayout chat = host.topActivity().findViewById(R.id.tx_chatLayout);
        // The input bar is found by its position among ChatLayout's children, and the EditText is
        // its first child. Both casts depend on that layout order.
        ViewGroup bar = (ViewGroup) chat.getChildAt(2);
        ((EditText) bar.getChildAt(0)).setText("明天一起去看海吗");
        host.tap("发送");
        assertTrue(host.texts().contains("明天一起去看海吗"));
        // The new page stops ChatAct. back finishes the page, and AppHost restarts and resumes
        // ChatAct, so the same bar is used again.
        host.launch(MineOtherAct.class, new Intent().putExtra("id", "10002")); // away and back: the chat still works
        host.back();
        ((EditText) bar.getChildAt(0)).setText("好呀");
        host.tap("发送");
        assertTrue(host.texts().contains("好呀"));

        UserBiz.cleanUserInfo();
        host.signIn("13800000002", "abc12345");
        // Relaunching MainActivity after switching accounts logs TUIKit in as 10002.
        host.launch(MainActivity.class, null);
        assertEquals("10002", TUIKit.getLoginUser());
        host.launch(ChatAct.class, new Intent().putExtra("user_id", "10001").putExtra("nick_name", "小优"));
        // The message sent as 10001 appears in 10002's chat with 10001.
        assertTrue(host.texts().contains("明天一起去看海吗"));

        ChatInfo info = new ChatInfo(); // the same chat, opened from a prepared chat info
        info.setId("10001");
        info.setChatName("小优同学");
        ((FragmentActivity) host.topActivity()).getSupportFragmentManager().beginTransaction()
                .replace(R.id.rl_chat, ChatFra.newInstance(info)).commitNow();
        host.settle();
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("小优同学", "明天一起去看海吗", "好呀")));
    }

    @Test public void signedInElsewhereAsksToContinue() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        // The server's user record marks the IM account as signed in on another device.
        host.server.state().users.get("10001").imElsewhere = true;
        host.launch(MainActivity.class, null);
        assertTrue(host.texts().contains("您的账号已在其他设备登录，是否继续在本设备登录？"));
        host.tap("继续登录");
        assertFalse(host.server.state().users.get("10001").imElsewhere);
        assertEquals("10001", TUIKit.getLoginUser());

        host.server.state().users.get("10001").imElsewhere = true;
        host.launch(MainActivity.class, null);
        // Cancelling the prompt signs the user out of the app.
        host.tap("取消");
        assertTrue(UserBiz.INSTANCE.getNotLogin());
    }
}
