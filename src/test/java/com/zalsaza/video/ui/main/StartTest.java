/*
 * Robolectric tests of app start against the host's server. They cover the first-launch agreement
 * dialog and its link, and the main shell loading the user, reporting daily activity, handling
 * swipes and exiting on a double back. They also cover the update dialog when optional, forced and
 * up to date, the new-user red bag, and that only a login begun from the red bag opens the reward
 * page. rewardPages counts the started intents whose URI mentions gold_reward.
 */
package com.zalsaza.video.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.view.MotionEvent;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.biz.UserBiz;
import com.zalsaza.video.consts.H5Url;
import com.zalsaza.video.ui.user.act.BindingPhoneNoAct;
import com.zalsaza.video.widget.MainViewPager;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The start: agreement, main shell, update check and the new-user red bag. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    @Test public void firstLaunchAsksForAgreementOnce() {
        host.launch(WelcomeAct.class, null);
        assertTrue(host.texts().contains("用户协议和隐私政策"));
        // the 《用户协议》 link opens the agreement page
        for (android.view.View root : host.windows()) {
            TextView t = host.textViewContaining(root, "《用户协议》");
            if (t != null) ((Spanned) t.getText()).getSpans(0, t.length(), ClickableSpan.class)[0].onClick(t);
        }
        host.settle();
        // The first started intent opens the agreement page, and its WebView loaded that same url.
        assertEquals(H5Url.INSTANCE.getUSER_AGREEMENT(), host.started.get(0).getStringExtra("url"));
        assertEquals(H5Url.INSTANCE.getUSER_AGREEMENT(), shadowOf((WebView) host.topActivity().findViewById(R.id.web_view)).getLastLoadedUrl());
        host.back();
        host.tap("同意并继续");
        assertEquals(MainActivity.class, host.topActivity().getClass());
        // Accepting is stored, so isFirstAgreement turns false.
        assertFalse(AppBiz.INSTANCE.isFirstAgreement());

        host.launch(WelcomeAct.class, null); // a later launch: no dialog, the splash brings no ad
        assertEquals(MainActivity.class, host.topActivity().getClass());
    }

    @Test public void mainShellLoadsTheUserAndHandlesBack() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        assertTrue(host.texts().contains("窗台上的多肉")); // the feed, from the server
        assertEquals("林小优", UserBiz.INSTANCE.getId_name());
        // Running 31 seconds of looper time lets the daily-active report reach the server.
        ShadowLooper.idleMainLooper(31, java.util.concurrent.TimeUnit.SECONDS);
        host.settle();
        assertTrue(host.server.state().dayActive.toString().contains(UserBiz.INSTANCE.getUserId()));

        ViewPager vp = main.findViewById(R.id.vp_main);
        assertTrue(((MainViewPager) vp).isScroll());
        // A first gesture moves 5 px sideways and ends. A new down at 500,500 then starts a fresh
        // gesture.
        vp.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 900, 500, 0));
        vp.onInterceptTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 905, 500, 0));
        vp.onInterceptTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 905, 500, 0));
        vp.onInterceptTouchEvent(MotionEvent.obtain(30, 30, MotionEvent.ACTION_DOWN, 500, 500, 0));
        // a new gesture that drifts down from where it starts is left to the feed
        assertFalse(vp.onInterceptTouchEvent(MotionEvent.obtain(30, 40, MotionEvent.ACTION_MOVE, 498, 520, 0)));
        vp.setCurrentItem(1);
        main.onBackPressed();
        // Back on page 1 returns to page 0 instead of leaving.
        assertEquals(0, vp.getCurrentItem());
        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // On page 0 the first back only shows a toast; the second one finishes main.
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test public void updateCheck() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.launch(MainActivity.class, null);
        assertTrue(host.texts().contains("发现新版本1.1.0"));
        assertTrue(host.texts().contains("以后再说"));

        host.server.state().version.put("forced_upgrade", "1");
        host.launch(MainActivity.class, null);
        // A forced upgrade leaves no button to put it off.
        assertFalse(host.texts().contains("以后再说"));

        host.server.state().version.put("version", "1.0.0");
        host.launch(MainActivity.class, null);
        // With the server reporting 1.0.0, no new-version text shows.
        assertFalse(host.texts().toString().contains("发现新版本"));
    }

    @Test public void newUserRedBagShowsOnceAndOpensTheReward() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        host.launch(MainActivity.class, null);
        assertTrue(host.texts().contains("新人红包"));
        host.tapId(R.id.iv_open);
        assertEquals(CommonWebActivity.class, host.topActivity().getClass());
        assertTrue(host.started.get(host.started.size() - 1).toUri(0).contains("gold_reward"));

        // The red bag shows only once.
        host.launch(MainActivity.class, null);
        assertFalse(host.texts().contains("新人红包"));
    }

    @Test public void onlyTheRedBagLoginOpensTheReward() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        // Sets youbo.onekey.phone for this test only; finally clears it so later tests do not see
        // it.
        System.setProperty("youbo.onekey.phone", "13800000002");
        try {
            host.launch(MainActivity.class, null);
            host.tapId(R.id.iv_open); // the new-user red bag: log in for it
            assertEquals("10002", UserBiz.INSTANCE.getUserId());
            // Logging in from the red bag ends signed in as 10002, with one reward page opened.
            assertEquals(1, rewardPages());

            host.back(); // from the reward page to the feed
            UserBiz.cleanUserInfo();
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            host.tapId(R.id.like_love); // a logged-out like asks for a login
            assertEquals("10002", UserBiz.INSTANCE.getUserId());
            // A login asked for by a like signs in again but opens no second reward page.
            assertEquals(1, rewardPages());

            UserBiz.cleanUserInfo(); // a WeChat grant after two login pages sends one login
            // Posts a WeChat grant code on the wx_author bus, as the WeChat callback would.
            LiveEventBus.get("wx_author", java.util.Map.class).post(new java.util.HashMap<>(java.util.Map.of("code", "wx-auth-7")));
            host.settle();
            int bind = 0;
            // Counts started intents aimed at the phone-binding screen; exactly one must have been
            // started.
            for (android.content.Intent i : host.started) if (i.getComponent() != null && BindingPhoneNoAct.class.getName().equals(i.getComponent().getClassName())) bind++;
            assertEquals(1, bind);
        } finally {
            System.clearProperty("youbo.onekey.phone");
        }
    }

    private int rewardPages() {
        int n = 0;
        for (android.content.Intent i : host.started) if (i.toUri(0).contains("gold_reward")) n++;
        return n;
    }
}
