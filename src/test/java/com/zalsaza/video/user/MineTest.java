/*
 * Covers the "me" tab, which is page 3 of the home pager, along with another user's page, the
 * customer-service chat and the invite poster, all against AppHost's local server. Setup clears
 * the first-run agreement and pins the server's version to 1.0.0 so that no update dialog covers
 * the screen. It then signs in user 10001. Tests change the shared Store before opening a screen
 * so that the app loads the changed data. openMine launches MainActivity on that tab, waitFor
 * polls settle up to 30 times, and title reads one item of a child list.
 */
package com.zalsaza.video.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import a.tlib.base.FragmentPageAdapter;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.consts.H5Url;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.CommonWebActivity;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.user.act.ChatAct;
import com.zalsaza.video.ui.user.act.InviteAct;
import com.zalsaza.video.ui.user.act.MineOtherAct;
import com.zalsaza.video.ui.user.fra.MineChildFra;
import com.zalsaza.video.ui.user.fra.MineFra;
import com.zalsaza.video.ui.user.fra.MineOtherFra;
import com.zalsaza.video.ui.video.act.VideoAct;
import com.zalsaza.video.ui.video.fra.VideoFra;
import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The "me" tab, another user's page, customer service and the invite poster. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp") // a phone's height, so the lists under the profile header show

public class MineTest {
    private final AppHost host = new AppHost();
    /**
     * Fields initialise in declaration order, so host and its server already exist when the store
     * is read here.
     */
    private final Store st = host.server.state();
    private MainActivity main;

    @Before public void start() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        st.version.put("version", "1.0.0"); // no update dialog
        host.signIn("13800000001", "abc12345");
    }

    @After public void stop() { host.stop(); }

    private MineFra openMine() {
        main = host.launch(MainActivity.class, null);
        ViewPager vp = main.findViewById(R.id.vp_home);
        vp.setCurrentItem(3);
        host.later(1);
        // The adapter's getItem(3) returns the tab's MineFra, so its child lists can be inspected
        // directly.
        return (MineFra) ((FragmentPageAdapter) vp.getAdapter()).getItem(3);
    }

    private void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 30 && !done.getAsBoolean(); i++) host.settle();
    }

    private static String title(MineChildFra f, int i) {
        return f.getAdapter().getData().get(i).getTitle();
    }

    @Test public void myPageShowsMyInfoAndVideos() {
        st.videos.get("4").status = 0;
        st.videos.get("7").status = 2;
        st.videos.get("7").manResultInfo = "画面模糊";
        // Video 4 becomes pending review, video 7 is rejected with a reason, and video 10 becomes
        // secret. The works list shrinks from four entries to one.
        st.videos.get("10").isSecret = 1;
        MineFra mine = openMine();
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("小优", "优链号 YL10001")));
        assertEquals("2", ((TextView) mine.requireView().findViewById(R.id.tv_fans_num)).getText().toString());
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("作品1", "喜欢0", "私密1", "上传进度1")));
        MineChildFra works = (MineChildFra) mine.getFraList().get(0);
        assertEquals(1, works.getAdapter().getData().size());
        assertEquals("海边的日落", title(works, 0));

        ViewPager vp = mine.requireView().findViewById(R.id.vp);
        vp.setCurrentItem(2);
        host.settle();
        assertEquals("跟我一起晨跑", title((MineChildFra) mine.getFraList().get(2), 0));
        vp.setCurrentItem(3);
        host.later(1);
        assertTrue(host.texts().toString(), host.texts().contains("待审核"));
        ((ViewPager) mine.getFraList().get(3).requireView().findViewById(R.id.vp)).setCurrentItem(1);
        host.settle();
        assertTrue(host.texts().contains("画面模糊"));

        // The nickname is changed under the store's lock. Posting mine_refresh then makes the tab
        // reload and show the new value.
        synchronized (st) { st.users.get("10001").nickname = "小优优"; }
        LiveEventBus.get("mine_refresh").post(null);
        host.settle();
        assertTrue(host.texts().contains("小优优"));

        vp.setCurrentItem(0);
        host.settle();
        ((RecyclerView) works.requireView().findViewById(R.id.rv)).getChildAt(0).performClick();
        host.settle();
        assertEquals(VideoAct.class, host.topActivity().getClass());
    }

    @Test public void tabsKeepTheirPagesAcrossSwitches() {
        openMine();
        ViewPager tabs = main.findViewById(R.id.vp_home);
        tabs.setCurrentItem(0); // 首页
        // The refresh arrives while the tab is hidden, and switching back must still show the
        // header and all four works.
        LiveEventBus.get("mine_refresh").post(null); // e.g. a sign-in from the feed
        host.settle();
        tabs.setCurrentItem(3); // 我 again
        host.later(1);
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("小优", "作品4")));
    }

    @Test public void aVideoOpenedFromMyWorksStaysInMyList() {
        MineFra mine = openMine();
        MineChildFra works = (MineChildFra) mine.getFraList().get(0);
        assertEquals(4, works.getAdapter().getData().size());
        String second = title(works, 1);
        ((RecyclerView) works.requireView().findViewById(R.id.rv)).getChildAt(1).performClick();
        host.later(1);
        VideoFra player = AppHost.find(((VideoAct) host.topActivity()).getSupportFragmentManager(), VideoFra.class);
        // The player opens on the tapped work, not on the first one.
        assertEquals(second, player.getCurrentVideoBean().getTitle());
        assertEquals("10001", player.getDataList().get(0).getUser_id()); // the feed's next page comes after my four
        android.os.Parcel sent = android.os.Parcel.obtain(); // the list travels in the intent as Android sends it
        // writeBundle throws if any extra cannot be parcelled, so this checks that the list passed
        // to VideoAct can actually be sent.
        sent.writeBundle(host.started.get(host.started.size() - 1).getExtras());
        sent.recycle();
    }

    @Test public void otherUsersPage() {
        main = host.launch(MainActivity.class, null);
        ((ViewPager) main.findViewById(R.id.vp_main)).setCurrentItem(1); // the author of the video showing: 阿月
        host.later(1);
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("阿月", "作品4", "喜欢4", "已关注")));
        host.tapId(R.id.tv_unfollow);
        // The author starts out followed. Unfollowing and following again toggles user 10002 in
        // the store's follow set.
        assertFalse(st.users.get("10001").follows.contains("10002"));
        host.tapId(R.id.tv_follow);
        assertTrue(st.users.get("10001").follows.contains("10002"));
        host.tapId(R.id.tv_chat);
        assertEquals(ChatAct.class, host.topActivity().getClass());
        // The chat opens with the author's user id, 10002.
        assertEquals("10002", host.started.get(host.started.size() - 1).getStringExtra("user_id"));
        host.back();
        host.tapId(R.id.iv_more);
        // The more button opens the report page in CommonWebActivity.
        assertEquals(H5Url.INSTANCE.getREPORT_URL(), host.started.get(host.started.size() - 1).getStringExtra("url"));
        assertEquals(CommonWebActivity.class, host.topActivity().getClass());

        // Opens user 10003's page directly, someone the signed-in user does not follow.
        MineOtherAct.start(main, "10003");
        host.later(1);
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("山海", "作品4", "关注")));
        MineOtherFra page = AppHost.find(((MineOtherAct) host.topActivity()).getSupportFragmentManager(), MineOtherFra.class);
        host.await(() -> page.getFraList().get(0).getAdapter().getItemCount() > 0); // the list loads 300 ms after the header
        assertEquals(4, page.getFraList().get(0).getAdapter().getItemCount());
    }

    @Test public void serviceOpensAChatWithTheServiceUser() {
        openMine();
        host.tapId(R.id.iv_service);
        assertEquals(ChatAct.class, host.topActivity().getClass());
        // Customer service opens a chat with user id 10000.
        assertEquals("10000", host.started.get(host.started.size() - 1).getStringExtra("user_id"));
        assertTrue(host.texts().contains("客服"));
    }

    @Test public void invitePosterDrawsTheQrAndSaves() throws Exception {
        openMine();
        host.tapId(R.id.iv_invite);
        InviteAct act = (InviteAct) host.topActivity();
        assertTrue(host.texts().contains("小优"));
        Bitmap qr = ((BitmapDrawable) ((ImageView) act.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
        int[] px = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(px, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Reads the poster's QR bitmap back with ZXing. The decoded link must carry the running
        // server's port and the user's invite code.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), px)))).getText();
        assertEquals("http://127.0.0.1:" + host.server.port() + "/invite?code=YL10001", text);

        host.tapId(R.id.ll_download);
        // The poster is saved off the main thread, so this waits until a toast appears.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        File[] saved = act.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // Exactly one non-empty file whose name starts with IMG_ must land in the app's external
        // Pictures directory.
        assertTrue(saved[0].getName().startsWith("IMG_") && saved[0].length() > 0);
    }
}
