/*
 * Exercises the profile editor against AppHost's local server. One long test walks through an
 * avatar upload and edits to the nickname, gender, region and introduction. It then reopens the
 * editor to confirm the saved values and finally saves a nickname with the server stopped. A
 * second test flings the region wheels to their ends. Each step is checked in the server's Store
 * as well as on screen. open launches EditMineAct with an explicit intent, and drag fakes a fling
 * on whichever window holds the given wheel.
 */
package com.zalsaza.video.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.user.act.EditMineAct;
import com.zalsaza.video.ui.user.act.EditMineIntroductionAct;
import com.zalsaza.video.ui.user.act.NicknameAct;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** Editing my profile: avatar, nickname, gender, region and introduction. */
@RunWith(RobolectricTestRunner.class)
public class EditMineTest {
    private final AppHost host = new AppHost();

    @After public void stop() { host.stop(); }

    private EditMineAct open() {
        return host.launch(EditMineAct.class, new Intent(RuntimeEnvironment.getApplication(), EditMineAct.class));
    }

    @Test public void editProfile() throws Exception {
        Store st = host.server.state();
        host.signIn("13800000001", "abc12345");
        EditMineAct act = open();
        assertTrue(host.texts().containsAll(java.util.Arrays.asList("小优", "女")));

        // the picker answers with a cropped, compressed image
        File img = new File(act.getFilesDir(), "head.png");
        // Writes a real 8×8 PNG so that the uploaded bytes can be compared with this file
        // afterwards.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", img);
        LocalMedia m = new LocalMedia();
        m.setPath(img.getPath());
        m.setCutPath(img.getPath());
        m.setCompressed(true);
        m.setCompressPath(img.getPath());
        List<LocalMedia> picked = new ArrayList<>();
        picked.add(m);
        // onActivityResult is protected on Activity, so it is called reflectively with request
        // code 188, RESULT_OK and the result intent that the picker itself would build.
        ReflectionHelpers.callInstanceMethod(Activity.class, act, "onActivityResult", ClassParameter.from(int.class, 188),
                ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, PictureSelector.putIntentResult(picked)));
        // The upload runs asynchronously, so this polls up to 30 settles until the head image
        // points at an uploaded path.
        for (int i = 0; i < 30 && !st.users.get("10001").headimg.contains("/media/upload/"); i++) host.settle();
        String head = st.users.get("10001").headimg;
        // The message carries the latest toast, so a failure shows the app's own error.
        assertTrue(head + " " + ShadowToast.getTextOfLatestToast(), head.contains("/media/upload/"));
        // The server's media map is keyed by the path from "media/" onward, so the stored bytes
        // must equal the file's bytes.
        assertArrayEquals(Files.readAllBytes(img.toPath()), st.media.get(head.substring(head.indexOf("media/"))));

        host.tapId(R.id.ll_nickname);
        NicknameAct nick = (NicknameAct) host.topActivity();
        host.tap("保存");
        // An empty nickname is refused with a toast.
        assertEquals("昵称不能为空!", ShadowToast.getTextOfLatestToast());
        ((EditText) nick.findViewById(R.id.nickname_editText)).setText("优优");
        host.tap("保存");
        assertEquals("优优", st.users.get("10001").nickname);
        // A successful save closes the nickname screen and returns to the editor.
        assertEquals(EditMineAct.class, host.topActivity().getClass());

        host.tapId(R.id.ll_gender);
        host.tapId(R.id.tv_male);
        host.tapId(R.id.tv_finish);
        // Choosing male stores sex 1, which the editor later shows as 男.
        assertEquals(1, st.users.get("10001").sex);

        host.tapId(R.id.ll_address);
        // Finishing without turning the wheels keeps the first entries, so the district stored is
        // 110101.
        host.tapId(R.id.tv_finish);
        assertEquals("110101", st.users.get("10001").district);

        // The introduction screen moves its label bar on every layout pass, which Robolectric's
        // frames would repeat without end: here frames come only as time passes.
        ShadowChoreographer.setPaused(true);
        host.tapId(R.id.ll_introduction);
        ((EditText) host.topActivity().findViewById(R.id.et_introduction)).setText("爱拍日落");
        host.topActivity().findViewById(R.id.tv_right).performClick();
        // Saving closes the screen only after the request returns. This polls up to 30 rounds of
        // 100 ms, letting paused frames run only as time advances.
        for (int i = 0; i < 30 && host.topActivity() instanceof EditMineIntroductionAct; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            host.settle();
        }
        assertEquals("爱拍日落", st.users.get("10001").description);
        assertEquals(EditMineAct.class, host.topActivity().getClass());
        // Frames are unpaused again so that later screens lay out normally.
        ShadowChoreographer.setPaused(false);

        open();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); // the frames left waiting
        assertTrue(host.texts().toString(), host.texts().containsAll(java.util.Arrays.asList("优优", "男", "北京市 北京市 东城区")));

        // a name that never reached the server is not handed back as saved
        host.tapId(R.id.ll_nickname);
        NicknameAct again = (NicknameAct) host.topActivity();
        // With the server stopped, the save request fails with a network error.
        host.server.stop(); // the network is gone
        ((EditText) again.findViewById(R.id.nickname_editText)).setText("小小优");
        host.tap("保存");
        // The nickname screen leaves its result as RESULT_CANCELED, so the editor does not display
        // a name that was never saved.
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(again).getResultCode());
        assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
    }

    @Test public void regionWheelsKeepTheirPicksWithinTheLists() {
        host.signIn("13800000001", "abc12345");
        open();
        host.tapId(R.id.ll_address);
        drag(R.id.wheelview_region); // up to the last district of 北京市: 海淀区
        drag(R.id.wheelview_province); // up to the last province, 浙江省, whose first city has two districts
        host.tapId(R.id.tv_finish);
        assertEquals("330102", host.server.state().users.get("10001").district); // 杭州市 上城区: a new province starts at its first district
    }

    /** The user drags the wheel up as far as it goes. */
    private void drag(int wheel) {
        for (android.view.View root : host.windows()) {
            android.view.View w = root.findViewById(wheel);
            // Only one window holds the wheel, so roots without it are skipped.
            if (w == null) continue;
            // A press at y=500 followed 10 ms later by a release at y=-5000 is a fast upward fling
            // that overshoots the end of any list. The wheel must clamp its pick to the last
            // entry.
            w.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 500, 0));
            w.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, -5000, 0));
        }
        host.settle();
    }
}
