/*
 * Checks the in-app web screens: the URL each one loads, and how the app reacts when page
 * JavaScript posts messages to its TBBAPPJSBridge and appFunctionCopy interfaces. No script
 * actually runs. The tests find the interface object the app registered on the WebView and invoke
 * its postMessage reflectively with a JSON string whose type field selects the action. Effects are
 * read from the clipboard, toasts, LiveEventBus observers, the top activity and the server's
 * Store. Both tests also show that the bridge ignores messages once the WebView has loaded a URL
 * outside the app's pages.
 */
package com.zalsaza.video.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.viewpager.widget.ViewPager;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.biz.UserBiz;
import com.zalsaza.video.consts.H5Url;
import com.zalsaza.video.ui.main.CommonWebActivity;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.token.act.TokenChangePasswordAct;
import com.zalsaza.video.ui.user.act.AuthenticationAct;
import com.zalsaza.video.ui.user.act.PhoneLoginAct;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** In-app web pages and the bridge their JavaScript calls; the mall tab. */
@RunWith(RobolectricTestRunner.class)
public class WebTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    @Test public void pageWithTokenAndBridge() throws Exception {
        host.signIn("13800000001", "abc12345");
        CommonWebActivity web = host.launch(CommonWebActivity.class, new Intent().putExtra("url", H5Url.INSTANCE.getEXCHANGE()));
        // For a signed-in user the token is appended with &token=, which presumes the exchange URL
        // already carries a query string.
        assertEquals(H5Url.INSTANCE.getEXCHANGE() + "&token=" + UserBiz.INSTANCE.getToken(), shadowOf(webView(web)).getLastLoadedUrl());

        js(web, "appFunctionCopy", "{\"text\":\"YL10001\"}");
        ClipboardManager cm = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy interface puts the message's text field on the primary clip and confirms with a
        // toast.
        assertEquals("YL10001", cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());

        List<Object> bus = new ArrayList<>();
        LiveEventBus.get("token_exchange").observeForever(bus::add);
        js(web, "TBBAPPJSBridge", "{\"type\":\"80\"}");
        // Type 80 posts exactly one event on token_exchange.
        assertEquals(1, bus.size());

        js(web, "TBBAPPJSBridge", "{\"type\":\"3\",\"pay_type\":\"alipay\",\"payment_params\":\"app_id=1&biz_content=x\"}");
        // Type 3 with Alipay parameters tries to pay. Without Alipay on the test device, it only
        // shows a toast.
        assertEquals("您还没有安装支付宝", ShadowToast.getTextOfLatestToast());

        // Location permissions are granted and a GPS fix at 120.15, 30.28 is simulated so type 7
        // can read it. The server then stores the longitude as the string 120.15.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(120.15);
        here.setLatitude(30.28);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        js(web, "TBBAPPJSBridge", "{\"type\":\"7\"}");
        assertEquals("120.15", host.server.state().users.get("10001").lng);

        // Types 81, 66 and 1002 each open a screen, which back closes again before the next
        // message is sent.
        js(web, "TBBAPPJSBridge", "{\"type\":\"81\"}");
        assertEquals(TokenChangePasswordAct.class, host.topActivity().getClass());
        host.back();
        js(web, "TBBAPPJSBridge", "{\"type\":\"66\"}");
        assertEquals(AuthenticationAct.class, host.topActivity().getClass());
        host.back();
        js(web, "TBBAPPJSBridge", "{\"type\":\"1002\"}"); // login: without a carrier number, SMS login
        assertEquals(PhoneLoginAct.class, host.topActivity().getClass());
        host.back();

        // Type 6 saves the picture named by cover, a URL on the test server given by the
        // youbo.host system property.
        js(web, "TBBAPPJSBridge", "{\"type\":\"6\",\"cover\":\"" + System.getProperty("youbo.host") + "/media/cover-01.png\"}");
        host.await(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast())); // the picture is fetched first

        List<Object> refresh = new ArrayList<>();
        LiveEventBus.get("h5returnrefresh").observeForever(refresh::add);
        // Type 4 posts one h5returnrefresh event and finishes the web screen.
        js(web, "TBBAPPJSBridge", "{\"type\":\"4\"}");
        assertEquals(1, refresh.size());
        assertTrue(web.isDestroyed());

        web = host.launch(CommonWebActivity.class, new Intent().putExtra("url", H5Url.INSTANCE.getRULES()));
        // The rules page is loaded with no token suffix, unlike the exchange page.
        assertEquals(H5Url.INSTANCE.getRULES(), shadowOf(webView(web)).getLastLoadedUrl());
        webView(web).loadUrl("https://example.org/"); // a link leads off the app's pages: their bridge is not for it
        js(web, "TBBAPPJSBridge", "{\"type\":\"2\"}");
        assertFalse(web.isDestroyed());
        webView(web).loadUrl(H5Url.INSTANCE.getRULES());
        js(web, "TBBAPPJSBridge", "{\"type\":\"2\"}");
        // Type 2 closes the screen only while the WebView shows an app page, so after the rules
        // page is loaded back the same message finishes it.
        assertTrue(web.isDestroyed());
    }

    @Test public void mallTab() throws Exception {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_home)).setCurrentItem(1);
        host.settle();
        WebView mall = webView(main.findViewById(R.id.vp_home));
        // Page 1 of the home pager holds the mall WebView, and its URL has isHiddenBack=1
        // appended.
        assertEquals(H5Url.INSTANCE.getMALL() + "&isHiddenBack=1", shadowOf(mall).getLastLoadedUrl());
        // The mall URL is fetched over the network so the page served for this user can be read.
        try (java.io.InputStream page = new java.net.URL(shadowOf(mall).getLastLoadedUrl()).openStream()) {
            assertTrue(new String(page.readAllBytes(), "UTF-8").contains("当前用户：小优")); // the mall knows who is signed in
        }
        // The bridge is driven the same way as in js, since here it belongs to a tab in
        // MainActivity and not to a CommonWebActivity.
        Object bridge = shadowOf(mall).getJavascriptInterface("TBBAPPJSBridge");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"type\":\"81\"}");
        host.settle();
        assertEquals(TokenChangePasswordAct.class, host.topActivity().getClass());

        host.back(); // a page on another site, opened from the mall, gets no answer from the bridge
        mall.loadUrl("https://example.com/page");
        bridge.getClass().getMethod("postMessage", String.class).invoke(bridge, "{\"type\":\"81\"}");
        host.settle();
        assertEquals(MainActivity.class, host.topActivity().getClass());
    }

    /** What the page's JavaScript does: calls postMessage on the object the app added under this name. */
    private void js(CommonWebActivity web, String name, String data) throws Exception {
        // postMessage is looked up by reflection so the helper works whatever class the app
        // registered. settle then lets the reaction finish before the caller checks it.
        Object o = shadowOf(webView(web)).getJavascriptInterface(name);
        Method m = o.getClass().getMethod("postMessage", String.class);
        m.invoke(o, data);
        host.settle();
    }

    private static WebView webView(Object root) {
        // Depth-first search from a view, or from the activity's decor view, returning the first
        // WebView found or null. Any other argument type fails the cast to CommonWebActivity.
        View v = root instanceof View ? (View) root : ((CommonWebActivity) root).getWindow().getDecorView();
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        return null;
    }
}
