/*
 * Drives the message center against the host's server. One account comments twice, likes and
 * re-follows; the test then signs in as the account that received these and checks the badge
 * counts on the messages tab. It then opens a comment, a follow and a system message, and checks
 * the read flags kept in the server's stored messages. Every count asserted depends on the API
 * calls made before the second sign-in, because both accounts share host.server. lastComment finds
 * the stored comment message afterwards.
 */
package com.zalsaza.video.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.api.LiveApi;
import com.zalsaza.video.api.LiveApiKt;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.message.act.MessageDetailAct;
import com.zalsaza.video.ui.message.act.SystemMessageAct;
import com.zalsaza.video.ui.user.act.MineOtherAct;
import com.zalsaza.video.ui.video.act.VideoAct;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The message center: counts made by another user's actions, the lists, reading and opening. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    /**
     * One host per test instance, released by stop() after each test.
     */
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    @Test public void countsListsAndOpening() {
        // 阿月 comments on, likes and follows 小优's work
        host.signIn("13800000002", "abc12345");
        LiveApi api = LiveApiKt.getLiveApi();
        // Two comments on video 1 make the comment badge read 2. blockingGet waits for each call,
        // so the server holds them before the account changes.
        api.commentNew("1", "拍得真好", "0", "").blockingGet();
        api.commentNew("1", "再来一条", "0", "").blockingGet();
        api.videoLikeNew("1", "").blockingGet();
        // Unfollowing first makes the follow below a fresh one, so one follow message is counted
        // even if the account already followed user 10001.
        api.unFollowAnchor("10001").blockingGet();
        api.followAnchor("10001", "").blockingGet();

        // Marks the agreement as accepted before MainActivity is launched, as each test that opens
        // it does here.
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(2);
        host.settle();
        assertEquals("2", host.text(R.id.tv_comment_count));
        assertEquals("1", host.text(R.id.tv_like_count));
        assertEquals("1", host.text(R.id.tv_follow_count));
        // No call above sends a system message, so this 1 comes from the server's starting state.
        assertEquals("1", host.text(R.id.tv_system_count));
        // Nothing mentioned this user, so the @ count view stays hidden instead of showing zero.
        assertFalse(host.topActivity().findViewById(R.id.tv_at_count).isShown());

        // a comment opens the video at it and is read
        host.tapId(R.id.ll_comment);
        assertEquals(MessageDetailAct.class, host.topActivity().getClass());
        assertTrue(host.texts().contains("评论2"));
        host.tapRow("再来一条");
        assertEquals(VideoAct.class, host.topActivity().getClass());
        Store.Message m = lastComment();
        assertTrue(m.read);
        // The opened message's commentId reaches the video screen as the comment_id extra; -1 is
        // the default if the extra is missing.
        assertEquals(m.commentId, host.started.get(host.started.size() - 1).getIntExtra("comment_id", -1));
        ViewGroup pages = host.topActivity().findViewById(R.id.vp); // the video's page is made once, under its comments
        int first = 0;
        // Integer.valueOf(0).equals matches only an Integer tag of 0 and gives false, not an
        // exception, for an untagged child.
        for (int i = 0; i < pages.getChildCount(); i++) if (Integer.valueOf(0).equals(pages.getChildAt(i).getTag())) first++;
        assertEquals(1, first);
        assertTrue(host.texts().contains("再来一条"));
        host.back();
        // Lets delayed work run before the same message is opened a second time.
        host.later(1);
        host.tapRow("再来一条"); // a read message again: the count stays
        host.back();
        // The texts are passed as the failure message, so a wrong header shows the whole screen.
        // One comment is still unread, so the header reads 1.
        assertTrue(host.texts().toString(), host.texts().contains("评论1"));
        host.tapRow("拍得真好");
        host.back();
        host.back();
        // With both comments read, the comment badge is hidden rather than showing 0.
        assertFalse(host.topActivity().findViewById(R.id.tv_comment_count).isShown());

        // a follow opens the user, who can be followed back
        host.tapId(R.id.ll_follow);
        assertTrue(host.texts().contains("关注了你"));
        host.tapId(R.id.tv_followed); // unfollow 阿月 from the row; the row keeps it when bound again
        ((RecyclerView) host.topActivity().findViewById(R.id.rv)).getAdapter().notifyDataSetChanged();
        host.settle();
        assertTrue(host.topActivity().findViewById(R.id.tv_follow).isShown());
        host.tapRow("阿月");
        assertEquals(MineOtherAct.class, host.topActivity().getClass());
        host.back();
        host.back();

        // a system message shows its title and text, and is read
        host.tapId(R.id.ll_system);
        assertEquals(SystemMessageAct.class, host.topActivity().getClass());
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("欢迎", "欢迎来到短视频，完成实名认证即可领取观看奖励")));
        // Opening the system list marks the server's first stored message read.
        assertTrue(host.server.state().messages.get(0).read);
        host.back();
        assertFalse(host.topActivity().findViewById(R.id.tv_system_count).isShown());
    }

    /**
     * Scans every stored message and keeps the last one to user 10001 with branch 10, so with two
     * comments it returns the second. It returns null if none matches.
     */
    private Store.Message lastComment() {
        Store.Message found = null;
        for (Store.Message m : host.server.state().messages) if (m.userId.equals("10001") && m.branch == 10) found = m;
        return found;
    }
}
