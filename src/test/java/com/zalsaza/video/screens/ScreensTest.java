/*
 * Robolectric tests of screens outside the main flows. They cover the three-page guide leading to
 * main, the scan screen's light toggle, and reading a QR code from a picked picture. They also
 * cover the debug dialog, which switches the environment and opens test screens, and end with an
 * ingot exchange on Test1Act checked against the host's server. page finds a guide page by its
 * drawable after forcing a layout; picked packs a file as a picture selector result; png writes a
 * blank or QR-coded picture with ZXing.
 */
package com.zalsaza.video.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import androidx.viewpager.widget.ViewPager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.stx.xhb.androidx.XBanner;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.api.HostConfig;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.ui.main.CommonWebActivity;
import com.zalsaza.video.ui.main.DebugDia;
import com.zalsaza.video.ui.main.GuideAct;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.main.ScanAct;
import com.zalsaza.video.ui.test.Test1Act;
import com.zalsaza.video.ui.test.TestAct;
import com.zalsaza.video.ui.user.act.PasswordLoginAct;
import com.zalsaza.video.ui.user.act.YouboGardenAct;
import com.zalsaza.video.ui.user.dialog.GiftPayDia;
import com.zalsaza.video.ui.video.act.RewardAdAct;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The guide, the QR scanner, the debug dialog and the test screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    @Test public void guidePagesLeadToMain() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        GuideAct guide = host.launch(GuideAct.class, null);
        ViewPager pages = (ViewPager) ((XBanner) guide.findViewById(R.id.xbanner)).getChildAt(0);
        // The banner's first child is its pager, holding three guide pages.
        assertEquals(3, pages.getAdapter().getCount());
        int[] images = {R.drawable.ic_guide_one, R.drawable.ic_guide_two, R.drawable.ic_guide_three};
        // Clicking each of the first two pages moves the pager on by one. The last page is clicked
        // separately because it leaves the guide.
        for (int i = 0; i < 2; i++) {
            page(pages, images[i]).performClick();
            assertEquals(i + 1, pages.getCurrentItem());
        }
        page(pages, images[2]).performClick();
        host.settle();
        assertEquals(MainActivity.class, host.topActivity().getClass());
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked picture is decoded for real
    @Test public void scanReadsAPickedQrImage() throws Exception {
        ScanAct scan = host.launch(ScanAct.class, null);
        // The two light icons swap: tapping one shows the other.
        host.tapId(R.id.iv_light1);
        assertTrue(scan.findViewById(R.id.iv_light2).isShown());
        host.tapId(R.id.iv_light2);
        assertTrue(scan.findViewById(R.id.iv_light1).isShown());

        // Recording the count first picks out the intent started by this tap, however many follow
        // it.
        int before = host.started.size();
        host.tapId(R.id.iv_img); // the gallery opens (and asks for storage)
        Intent gallery = host.started.get(before);
        // Closes whatever opened over the scan screen until it is on top again, so the result
        // below is delivered to it.
        while (host.topActivity() != scan) { host.topActivity().finish(); host.settle(); }

        File blank = png(null);
        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, picked(blank));
        host.settle();
        // A blank picture holds no code, so the scan screen stays open.
        assertFalse(scan.isFinishing()); // no code in the picture: keep scanning

        shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, picked(png("https://example.org/share?id=10001")));
        host.settle();
        // A picture holding a QR code is read and the scan screen is closed and destroyed.
        assertTrue(scan.isDestroyed());
    }

    @Test public void debugDialogAndTestScreens() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        new DebugDia().show(main.getSupportFragmentManager());
        host.settle();
        // The dialog starts out showing the production environment.
        assertTrue(host.texts().contains("当前环境:正式"));
        host.tapId(R.id.tv_left);
        // tv_left selects environment 1, which HostConfig reports as the test environment.
        assertEquals(1, HostConfig.INSTANCE.getEnvironmentSP());
        assertTrue(HostConfig.INSTANCE.isTestEnvironment());

        // Each row label is paired with the screen it must open.
        Object[][] items = {{"罗0", TestAct.class}, {"罗1", RewardAdAct.class}, {"田6", YouboGardenAct.class},
                {"田7", CommonWebActivity.class}, {"田8", PasswordLoginAct.class}};
        for (Object[] item : items) {
            // Returns to main before each row, so the dialog opens over it and the new screen ends
            // on top.
            while (host.topActivity() != main) { host.topActivity().finish(); host.settle(); }
            new DebugDia().show(main.getSupportFragmentManager());
            host.settle();
            host.tapRow((String) item[0]);
            assertEquals(item[1], host.topActivity().getClass());
        }
        // The intent before the last one, started just before PasswordLoginAct's, is the web
        // page's; its url must lead to the exchange page.
        assertTrue(host.started.get(host.started.size() - 2).getStringExtra("url").contains("/h5/exchange"));
        host.topActivity().finish();
        host.settle();
        new DebugDia().show(main.getSupportFragmentManager());
        host.settle();
        // The environment choice is kept, so a new dialog now shows the test environment.
        assertTrue(host.texts().contains("当前环境:测试"));
        host.tapRow("罗3");
        assertEquals("aaaaa", ShadowToast.getTextOfLatestToast());
        new DebugDia().show(main.getSupportFragmentManager());
        host.settle();
        host.tapRow("罗2");
        // AppHost.find looks the payment dialog up in main's fragment manager.
        assertTrue(AppHost.find(main.getSupportFragmentManager(), GiftPayDia.class).isVisible());

        // Test1Act exchanges ingots for 金宝 as WithdrawAct does
        Test1Act t = host.launch(Test1Act.class, new Intent().putExtra("jinbao_rate", "1.2").putExtra("ingot", "360").putExtra("fee_percent", "10"));
        ((EditText) t.findViewById(R.id.et_jinbao)).setText("0");
        host.tapId(R.id.ll_withdraw);
        // An amount of 0 is refused, and the loading text is not left on screen.
        assertFalse(host.texts().contains("加载中...")); // refused: the screen is usable again
        host.later(1);
        ((EditText) t.findViewById(R.id.et_jinbao)).setText("100");
        host.tapId(R.id.ll_withdraw);
        assertEquals("提现成功！", ShadowToast.getTextOfLatestToast());
        // 240 equals 360 minus 100 times 1.2, the amount and rate given. The delta 0.001 allows
        // for double rounding.
        assertEquals(240, host.server.state().users.get("10001").ingots, 0.001);
    }

    /** The page showing image, once a frame has passed and the pages are laid out. */
    private View page(ViewPager pages, int image) {
        // Advances the main looper 100 ms so posted work runs, then measures and lays out at 1080
        // by 1920 so the pager's children exist.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        host.settle();
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        for (int i = 0; i < pages.getChildCount(); i++) {
            ImageView v = (ImageView) pages.getChildAt(i);
            // Pages are matched by the drawable resource they were made from, since child order
            // need not follow page order.
            if (shadowOf(v.getDrawable()).getCreatedFromResId() == image) return v;
        }
        throw new AssertionError("page not shown: " + image);
    }

    private static Intent picked(File f) {
        LocalMedia m = new LocalMedia();
        m.setPath(f.getPath()); // neither compressed nor cut
        // Path and real path both name the file, so whichever one the scan screen reads finds it.
        m.setRealPath(f.getPath());
        return PictureSelector.putIntentResult(new java.util.ArrayList<>(Collections.singletonList(m)));
    }

    /** A PNG of the QR code of text (white when text is null). */
    private static File png(String text) throws Exception {
        BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
        // ZXing encodes at the full 300 by 300 size, so each pixel reads one matrix cell. A null
        // text leaves qr null and every pixel white.
        BitMatrix qr = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 300; y++) img.setRGB(x, y, qr != null && qr.get(x, y) ? 0 : 0xFFFFFF);
        File f = File.createTempFile("qrcode", ".png");
        ImageIO.write(img, "png", f);
        return f;
    }
}
