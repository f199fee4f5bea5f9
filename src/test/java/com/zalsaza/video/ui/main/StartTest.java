package com.zalsaza.video.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zalsaza.video.AppHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    @Test public void firstLaunchAsksForAgreementThenOpensTheFeed() {
        host.launch(WelcomeAct.class, null);
        System.out.println(host.screen());
        assertTrue(host.texts().contains("用户协议和隐私政策"));
        host.tap("同意并继续");
        System.out.println(host.screen());
        assertEquals(MainActivity.class, host.topActivity().getClass());
    }
}
