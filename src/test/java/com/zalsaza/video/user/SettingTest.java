/*
 * Drives the settings screen and the About screen through the shared AppHost harness under
 * Robolectric. Each visit first signs in one of two seeded phone numbers. The test then checks the
 * account rows, the version check, the agreement link and logout: what each shows, which activity
 * it opens, and what user state UserBiz and AliPayBiz hold afterwards.
 */
package com.zalsaza.video.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AliPayBiz;
import com.zalsaza.video.biz.UserBiz;
import com.zalsaza.video.consts.H5Url;
import com.zalsaza.video.ui.main.CommonWebActivity;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.user.act.AboutUsAct;
import com.zalsaza.video.ui.user.act.RelationshipBindingAct;
import com.zalsaza.video.ui.user.act.SettingAct;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import java.util.concurrent.TimeUnit;

/** Settings (account, version, links, logout) and About. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    /**
     * The phone picks which seeded account the screen shows; the password is the same for both
     * accounts used here.
     */
    private void openSettings(String phone) {
        host.signIn(phone, "abc12345");
        host.launch(SettingAct.class, new Intent(RuntimeEnvironment.getApplication(), SettingAct.class));
    }

    /**
     * Reads the "url" extra of the most recently started intent. It throws if nothing has been
     * started yet, because size() - 1 is then -1.
     */
    private String lastUrl() {
        return host.started.get(host.started.size() - 1).getStringExtra("url");
    }

    @Test public void settingsShowTheAccountAndLogOut() {
        openSettings("13800000001"); // no superior: the row offers binding one
        host.tapId(R.id.ll_bind);
        assertEquals(RelationshipBindingAct.class, host.topActivity().getClass());

        // The second account does have a superior, so its row reads as bound. The phone is shown
        // masked as 138****0002, and the version label is shown too.
        openSettings("13800000002");
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("138****0002", "已绑定", "正式v1.0.0")));
        // The server is made to report 1.0.0, the same version the screen shows, so tapping the
        // version row answers that the app is already up to date.
        host.server.state().version.put("version", "1.0.0");
        host.tapId(R.id.setting_versionId);
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        host.tapId(R.id.ll_use_agreement);
        assertEquals(H5Url.INSTANCE.getUSER_AGREEMENT(), lastUrl());
        host.back();

        // A bind id is set first so the test can see logout reset it to an empty string, along
        // with the login state, nickname and user id.
        AliPayBiz.INSTANCE.setBindId("2088000000000002");
        host.tapId(R.id.tv_out);
        assertFalse(UserBiz.INSTANCE.isLogin());
        assertEquals("", UserBiz.INSTANCE.getNickname());
        assertEquals("", UserBiz.INSTANCE.getUserId());
        assertEquals("", AliPayBiz.INSTANCE.getBindId());
        assertEquals(MainActivity.class, host.topActivity().getClass());
    }

    @Test public void aboutShowsTheVersionAndAgreements() {
        openSettings("13800000001");
        ShadowChoreographer.setPaused(true); // the endless image strip scrolls only as the clock moves
        host.tapId(R.id.setting_aboutId);
        // With frames paused, the main looper is idled for 50 ms and then settled, so the About
        // screen has a bounded amount of time to come up before its texts are read.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        host.settle();
        assertEquals(AboutUsAct.class, host.topActivity().getClass());
        assertTrue(host.texts().contains("V1.0.0版本"));
        host.tapId(R.id.tv_user_privacy);
        assertEquals(CommonWebActivity.class, host.topActivity().getClass());
        assertEquals(H5Url.INSTANCE.getUSER_PRIVACY(), lastUrl());
    }
}
