/*
 * Robolectric tests for the short-video feed inside MainActivity and VideoAct. AppHost.feed(main,
 * 1) supplies the recommended VideoFra, and a second feed is reached through AllVideoFra's pager.
 * The tests page with ViewPager.setCurrentItem, tap through MotionEvents or performClick, and
 * advance the main looper clock. They then check the player's source url (read by reflection), the
 * fragments' lists and the server Store's counters and user records. `@Before` resets playback
 * state held in the LiveBiz singleton, which otherwise lasts for the whole JVM.
 */
package com.zalsaza.video.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;
import com.jaren.lib.view.LikeView;
import com.tencent.rtmp.TXVodPlayer;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.biz.LiveBiz;
import com.zalsaza.video.consts.H5Url;
import com.zalsaza.video.model.ShortVideoBean;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.fra.PlayShortVideoView;
import com.zalsaza.video.ui.main.CommonWebActivity;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.user.act.AuthenticationAct;
import com.zalsaza.video.ui.video.act.RewardAdAct;
import com.zalsaza.video.ui.video.act.VideoAct;
import com.zalsaza.video.ui.video.fra.AllVideoFra;
import com.zalsaza.video.ui.video.fra.VideoFra;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The video feed: play, watch-time task, like, share, the more menu and follow. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    /**
     * JUnit 4 makes a new instance for each test method, so every test gets its own host and
     * server.
     */
    private final AppHost host = new AppHost();
    private Store st;

    @Before public void start() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        // LiveBiz.INSTANCE is a singleton shared by every test in the JVM, so its played-end set
        // and progress are reset here.
        LiveBiz.INSTANCE.getHasPlayEndSet().clear();
        LiveBiz.INSTANCE.setCurrentProgressSecond(0f);
        st = host.server.state();
    }

    @After public void stop() { host.stop(); }

    @Test public void feedPlaysPagesLoadsMoreAndPausesOnTap() throws Exception {
        st.config.put("is_open_reward", "0"); // rewards closed: no gift button
        MainActivity main = host.launch(MainActivity.class, null);
        VideoFra rec = AppHost.feed(main, 1);
        List<ShortVideoBean> list = rec.getDataList();
        // The first page of the feed holds 10 videos.
        assertEquals(10, list.size());
        assertTrue(host.texts().contains(list.get(0).getTitle()));
        TXVodPlayer first = rec.getMVodPlayer();
        // The url is read by reflection because the player here exposes no getter for it.
        assertEquals(list.get(0).getPlay_url(), url(first));
        assertTrue(first.isPlaying());
        assertEquals(View.GONE, rec.getPlayShortVideoView().findViewById(R.id.tv_gift).getVisibility());

        String next = list.get(1).getId();
        // Plays are read before paging; showing the next page raises them by exactly one.
        int plays = st.videos.get(next).plays;
        ViewPager vp = rec.requireView().findViewById(R.id.vp);
        vp.setCurrentItem(1, false);
        host.settle();
        assertFalse(first.isPlaying());
        assertEquals(list.get(1).getPlay_url(), url(rec.getMVodPlayer()));
        assertTrue(rec.getMVodPlayer().isPlaying());
        assertEquals(plays + 1, st.videos.get(next).plays);

        touch(rec, 1);
        // A second passes between the taps so they do not count as a double tap; one tap pauses,
        // the next plays again.
        advance(1);
        assertFalse(rec.getMVodPlayer().isPlaying());
        touch(rec, 1);
        advance(1);
        assertTrue(rec.getMVodPlayer().isPlaying());

        vp.setCurrentItem(7, false); // three from the end: the next page comes
        host.settle();
        // Reaching page 7 loads the next page, and the list grows from 10 to 12.
        assertEquals(12, list.size());

        // Page 0 of the inner pager shows the follow feed, which asks a logged-out user to sign
        // in.
        allVideo(main).setCurrentItem(0, false);
        host.settle();
        assertNotNull(host.textViewContaining(AppHost.feed(main, 2).requireView(), "登录后查看关注的视频"));
    }

    @Test public void followTabShowsFollowedAuthorsOrNothing() {
        host.signIn("13800000003", "abc12345"); // follows 10001 and 10002
        MainActivity main = host.launch(MainActivity.class, null);
        allVideo(main).setCurrentItem(0, false);
        host.settle();
        List<ShortVideoBean> list = AppHost.feed(main, 2).getDataList();
        // User 10003 follows two authors whose 8 videos all appear, each by a followed author.
        assertEquals(8, list.size());
        for (ShortVideoBean v : list) assertTrue(st.users.get("10003").follows.contains(v.getUser_id()));

        // With no follows left, a fresh launch shows the empty-follow message.
        st.users.get("10003").follows.clear();
        main = host.launch(MainActivity.class, null);
        allVideo(main).setCurrentItem(0, false);
        host.settle();
        assertTrue(host.texts().contains("还没有关注的视频"));
    }

    @Test public void watchTimeIsCreditedByTheMinute() {
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        VideoFra rec = AppHost.feed(main, 1);
        View card = rec.requireView().findViewById(R.id.cl_task);
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals("0/5", text(card, R.id.tv_task_progres));
        ViewPager vp = rec.requireView().findViewById(R.id.vp);
        // Each of 4 videos is watched for 16 s, past its 15 s credit, so 4 × 15 = 60 s makes one
        // minute: progress 1 of 5.
        for (int i = 0; i < 4; i++) { // 15 s credited per video; 60 s make a minute
            if (i > 0) vp.setCurrentItem(i, false);
            advance(16);
        }
        assertEquals(1, st.users.get("10001").watchProgress);
        assertEquals("1/5", text(card, R.id.tv_task_progres));

        // tapping the card before 5 minutes opens the brand market
        click(card);
        assertEquals(CommonWebActivity.class, host.topActivity().getClass());
        assertEquals(H5Url.INSTANCE.getBRAND_MARKET(), host.started.get(host.started.size() - 1).getStringExtra("url"));
    }

    @Test public void taskCardAsksForLoginOrAuthenticationAndRewardAdsGiveNoAd() {
        MainActivity main = host.launch(MainActivity.class, null);
        click(AppHost.feed(main, 1).requireView().findViewById(R.id.cl_task));
        // Logged out, the task card leads to a login screen, checked loosely by the class name
        // containing "Login".
        assertTrue(host.topActivity().getClass().getSimpleName().contains("Login"));

        host.signIn("13800000002", "abc12345"); // not authenticated
        main = host.launch(MainActivity.class, null);
        VideoFra rec = AppHost.feed(main, 1);
        assertEquals("实名认证获得10金币奖励", text(rec.requireView(), R.id.tv_task_sub));
        click(rec.requireView().findViewById(R.id.cl_task));
        assertEquals(AuthenticationAct.class, host.topActivity().getClass());

        Store.User u = st.users.get("10001");
        // Today's date makes the stored progress of 5 count for today, so the card moves on to the
        // reward-ad stage.
        u.watchDay = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        u.watchProgress = 5;
        host.signIn("13800000001", "abc12345");
        main = host.launch(MainActivity.class, null);
        rec = AppHost.feed(main, 1);
        host.settle();
        assertEquals("还剩3个激励视频您将完成今日任务", text(rec.requireView(), R.id.tv_task_sub));
        click(rec.requireView().findViewById(R.id.cl_task)); // the reward ad: no ad, the error branch logs
        assertEquals(MainActivity.class, host.topActivity().getClass());

        // RewardAdAct can still be launched on its own.
        host.launch(RewardAdAct.class, null);
        assertEquals(RewardAdAct.class, host.topActivity().getClass());
    }

    @Test public void likeTogglesAndRevertsOnFailure() {
        host.signIn("13800000001", "abc12345");
        VideoFra rec = AppHost.feed(host.launch(MainActivity.class, null), 1);
        PlayShortVideoView page = rec.getPlayShortVideoView();
        String id = page.getData().getId();
        int likes = st.videos.get(id).likers.size();
        LikeView heart = page.findViewById(R.id.like_love);

        touch(rec, 2); // a double tap likes
        assertTrue(st.videos.get(id).likers.contains("10001"));
        assertTrue(heart.isChecked());
        assertEquals(String.valueOf(likes + 1), text(page, R.id.tv_love_num));

        // Lets a second pass after the double tap before the heart is clicked.
        advance(1);
        click(heart);
        assertFalse(st.videos.get(id).likers.contains("10001"));
        assertFalse(heart.isChecked());
        assertEquals(String.valueOf(likes), text(page, R.id.tv_love_num));

        advance(1);
        // With the video gone from the store the like request fails; the loop settles up to 50
        // times until the "视频不存在" toast appears.
        st.videos.remove(id);
        click(heart);
        for (int i = 0; i < 50 && !"视频不存在".equals(ShadowToast.getTextOfLatestToast()); i++) host.settle();
        // On failure the heart and the count go back to their state before the click.
        assertFalse(heart.isChecked());
        assertEquals(String.valueOf(likes), text(page, R.id.tv_love_num));
    }

    @Test public void shareShowsThePosterWithItsQrCode() {
        host.signIn("13800000001", "abc12345");
        PlayShortVideoView page = AppHost.feed(host.launch(MainActivity.class, null), 1).getPlayShortVideoView();
        Store.Video v = st.videos.get(page.getData().getId());
        click(page.findViewById(R.id.tv_share_num));
        // Opening the share sheet counts one share on the server.
        assertEquals(1, v.shares);

        host.tapId(R.id.iv_share_applets); // WeChat is not installed here
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        host.tapId(R.id.iv_share_qrcode);
        assertTrue(host.texts().contains(st.users.get(v.userId).nickname));
        // The poster names the sharer by the signed-in user's nickname and carries a QR code
        // image.
        assertTrue(host.texts().contains("分享者@小优"));
        assertNotNull(((ImageView) find(R.id.iv_qrcode)).getDrawable());
        host.tapId(R.id.ll_download);
        // Settles up to 30 times, until the toast is no longer the WeChat message and the download
        // has reported.
        for (int i = 0; i < 30 && ShadowToast.getTextOfLatestToast().equals("您还没有安装微信"); i++) host.settle();
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // Resets the toast record so the check below sees a newly shown toast rather than the
        // earlier one with the same text.
        ShadowToast.reset();
        host.tapId(R.id.ll_friend);
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test public void moreMenuOnTheFeedBlocksAndHides() {
        host.signIn("13800000001", "abc12345");
        VideoFra rec = AppHost.feed(host.launch(MainActivity.class, null), 1);
        List<ShortVideoBean> list = rec.getDataList();
        String first = list.get(0).getId(), second = list.get(1).getId();

        click(rec.getPlayShortVideoView().findViewById(R.id.tv_more));
        host.tapId(R.id.ll_video_block);
        // Blocking records the first video in the user's hidden list and drops it from the feed:
        // 10 become 9, and the second video moves to the top.
        assertTrue(st.users.get("10001").hiddenVideos.contains(first));
        assertEquals(9, list.size());
        assertEquals(second, list.get(0).getId());
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

        click(rec.getPlayShortVideoView().findViewById(R.id.tv_more));
        host.tapId(R.id.ll_video_uninterested);
        // Not-interested drops one more video: 9 become 8.
        assertEquals(8, list.size());

        click(rec.getPlayShortVideoView().findViewById(R.id.tv_more));
        host.tapId(R.id.ll_video_report);
        // Report opens the web page at the report URL, read from the last started intent.
        assertEquals(H5Url.INSTANCE.getREPORT_URL(), host.started.get(host.started.size() - 1).getStringExtra("url"));
    }

    @Test public void moreMenuOnOwnVideoTopsHidesAndSaves() throws Exception {
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        List<ShortVideoBean> mine = new java.util.ArrayList<>();
        // Keeps only the signed-in user's own videos from the feed; the test needs at least one.
        for (ShortVideoBean b : AppHost.feed(main, 1).getDataList()) if (b.isSelf()) mine.add(b);
        VideoAct.start(main, mine, 0, true, 1, 0, 0, true); // as 我 > 作品 opens one's own video
        host.settle();
        assertEquals(VideoAct.class, host.topActivity().getClass());
        VideoFra own = AppHost.find(((VideoAct) host.topActivity()).getSupportFragmentManager(), VideoFra.class);
        Store.Video v = st.videos.get(own.getPlayShortVideoView().getData().getId());

        click(own.getPlayShortVideoView().findViewById(R.id.tv_more));
        host.tapId(R.id.ll_video_is_top);
        assertEquals(1, v.isTop);
        assertTrue(host.texts().contains("取消置顶"));
        host.tapId(R.id.ll_video_is_private);
        assertEquals(1, v.isSecret);
        assertTrue(host.texts().contains("取消私密"));
        // Lets a second pass before the same menu item is tapped again.
        advance(1);
        host.tapId(R.id.ll_video_is_top);
        assertEquals(0, v.isTop);

        host.tapId(R.id.ll_video_save);
        // The download lands in the app's external files directory under video_download with the
        // play URL's file name; the loop settles up to 50 times until the file exists.
        File saved = new File(main.getExternalFilesDir(null), "video_download/" + new File(v.playUrl).getName());
        for (int i = 0; i < 50 && !saved.exists(); i++) host.settle();
        assertTrue(saved.exists());
    }

    @Test public void feedPausesOnTheMarketTabAndPlaysAgainOnHome() {
        MainActivity main = host.launch(MainActivity.class, null);
        VideoFra rec = AppHost.feed(main, 1);
        ViewPager home = main.findViewById(R.id.vp_home);
        TXVodPlayer player = rec.getMVodPlayer();
        assertTrue(player.isPlaying());
        // Leaving the home tab pauses the player, and coming back plays it again.
        home.setCurrentItem(1, false); // 商城
        host.settle();
        assertFalse(player.isPlaying());
        home.setCurrentItem(0, false); // 首页
        host.settle();
        assertTrue(player.isPlaying());
    }

    @Test public void feedPagesFollowTheirScreenAndStopTheirPlayers() throws Exception {
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        VideoFra rec = AppHost.feed(main, 1);
        ViewPager home = main.findViewById(R.id.vp_home); // the feed's pages pause with the 首页 tab
        // Page 3 of the home pager takes the feed fragment out of the resumed state.
        home.setCurrentItem(3, false);
        host.settle();
        assertFalse(rec.isResumed());
        home.setCurrentItem(0, false);
        host.settle();
        assertTrue(rec.isResumed());

        ShortVideoBean second = rec.getDataList().get(1);
        // The neighbouring page's player is loaded ahead of time, so its url is already set.
        TXVodPlayer preloaded = second.getVodPlayer();
        assertNotNull(url(preloaded));
        host.pullDown(rec.requireView().findViewById(R.id.srl)); // a refresh makes the list anew
        // A refresh replaces the list's beans and clears the old preloaded player's url.
        assertNotSame(second, rec.getDataList().get(1));
        assertNull(url(preloaded));
        ArrayList<ShortVideoBean> list = new ArrayList<>(rec.getDataList());

        // recreated (a rotation), the screen keeps its one feed
        ActivityController<VideoAct> c = Robolectric.buildActivity(VideoAct.class,
                new Intent(main, VideoAct.class).putExtra("data", list).putExtra("position", 0)).setup();
        c.recreate();
        host.settle();
        int feeds = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) if (f instanceof VideoFra) feeds++;
        assertEquals(1, feeds);
        c.pause().stop().destroy();

        // closed, no page's player goes on
        VideoAct.start(main, list, 2, true, 0, 0, 0, false);
        host.settle();
        List<TXVodPlayer> players = new ArrayList<>();
        for (int i = 1; i <= 3; i++) players.add(list.get(i).getVodPlayer());
        for (TXVodPlayer p : players) assertNotNull(url(p));
        host.back();
        assertEquals(MainActivity.class, host.topActivity().getClass());
        for (TXVodPlayer p : players) assertNull(url(p));
    }

    @Test public void followAndUnfollowTheAuthor() {
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        VideoFra rec = AppHost.feed(main, 1);
        ViewPager vp = rec.requireView().findViewById(R.id.vp);
        int i = 0;
        // Looks for the first video whose author is neither followed nor the user 10001, so the
        // follow button shows.
        while (st.users.get("10001").follows.contains(rec.getDataList().get(i).getUser_id())
                || rec.getDataList().get(i).getUser_id().equals("10001")) i++;
        vp.setCurrentItem(i, false);
        host.settle();
        PlayShortVideoView page = rec.getPlayShortVideoView();
        String author = page.getData().getUser_id();
        assertEquals(View.VISIBLE, page.findViewById(R.id.bt_follow).getVisibility());
        click(page.findViewById(R.id.bt_follow));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(st.users.get("10001").follows.contains(author));

        click(page.findViewById(R.id.iv_head)); // the author's page
        // Tapping the avatar moves the main pager to page 1, the author's page.
        assertEquals(1, ((ViewPager) main.findViewById(R.id.vp_main)).getCurrentItem());
    }

    // ---- helpers ----

    private void advance(int seconds) {
        // Idling moves the looper clock and runs tasks due by then; settle runs whatever they
        // posted.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        host.settle();
    }

    /** The user pulls the list down at its top. */
    private void click(View v) {
        // Clicks and then settles, so the work the click posted has run before the test checks.
        v.performClick();
        host.settle();
    }

    private View find(int id) {
        // Returns the first shown view with this id across every window, dialogs included.
        for (View root : host.windows()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no view " + id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Taps the playing video (taps in a row count as one double tap). */
    private void touch(VideoFra f, int taps) {
        // Each tap is a down and up at the same instant and point (100, 100); the clock does not
        // move between taps, so two in a row count as a double tap.
        View love = f.getPlayShortVideoView().findViewById(R.id.love);
        for (int i = 0; i < taps; i++) {
            long t = SystemClock.uptimeMillis();
            love.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
            love.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100, 0));
        }
        host.settle();
    }

    private static String url(TXVodPlayer p) throws Exception {
        // Reads the player's private url field; the tests treat null as a player with no source
        // left.
        Field f = TXVodPlayer.class.getDeclaredField("url");
        f.setAccessible(true);
        return (String) f.get(p);
    }

    private static ViewPager allVideo(FragmentActivity a) {
        // The inner pager of AllVideoFra; its page 0 holds the follow feed reached in these tests.
        return AppHost.find(a.getSupportFragmentManager(), AllVideoFra.class).requireView().findViewById(R.id.vp_video);
    }
}
