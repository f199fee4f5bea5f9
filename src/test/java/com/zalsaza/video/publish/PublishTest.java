/*
 * Robolectric tests of publishing against the host's server. The first test records through the
 * camera intent and rejects a clip whose metadata says 3 seconds. It accepts a 12.5 second clip
 * whose bytes are registered with the content resolver, picks a server label, and sets a cover
 * through a picture selector result. It drives the location picker through the Places geocoder
 * shadow and publishes, then checks the stored video, the bytes served at its play URL and the
 * review marks on the profile. The second test picks a MediaStore video and checks the extras
 * handed to the edit screen.
 */
package com.zalsaza.video.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import a.tlib.base.FragmentPageAdapter;
import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import androidx.viewpager.widget.ViewPager;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.tencent.qcloud.ugckit.module.upload.TXUGCPublishTypeDef;
import com.zalsaza.video.AppHost;
import com.zalsaza.video.R;
import com.zalsaza.video.biz.AppBiz;
import com.zalsaza.video.server.Store;
import com.zalsaza.video.ui.main.MainActivity;
import com.zalsaza.video.ui.video.act.EditShortVideoAct;
import com.zalsaza.video.ui.video.act.TCVideoPickerActivity;
import com.zalsaza.video.ui.video.act.VideoRecordActivity;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Publishing a recorded video: labels, cover, upload, then it waits for review. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h780dp", shadows = PublishTest.Places.class) // a phone's height, so the lists under the profile header show
public class PublishTest {
    /**
     * A fresh host per test, stopped in stop().
     */
    private final AppHost host = new AppHost();

    /** The device's geocoder: answers {@link #next}, or fails as with no network when it is null. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static so the shadow Robolectric installs for Geocoder reads what the test sets. The
         * shown tests set it right before each lookup.
         */
        static List<Address> next;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) throws IOException {
            // A null next throws the IOException a geocoder raises without network, which drives
            // the app's no-result path. Otherwise the list is returned whatever the coordinates
            // and max.
            if (next == null) throw new IOException("no network");
            return next;
        }
    }

    @After public void stop() { host.stop(); }

    @Test public void recordLabelCoverAndPublish() throws Exception {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        MainActivity main = host.launch(MainActivity.class, null);
        host.tap("发布");
        assertEquals(EditShortVideoAct.class, host.topActivity().getClass());
        host.tapId(R.id.iv_short_video_cover);
        host.tapId(R.id.ll_shoot);
        Activity record = host.topActivity();
        assertEquals(VideoRecordActivity.class, record.getClass());
        // The record screen states the 5 to 60 second limit that the two clips below test.
        assertTrue(host.texts().contains("视频时长5秒至60秒"));

        host.tapId(R.id.tv_record);
        // The camera request is the last started intent. receiveResult below must be given this
        // same intent so the result is matched to its request code.
        Intent capture = host.started.get(host.started.size() - 1);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        Uri shortClip = Uri.parse("content://media/external/video/media/7");
        Uri clip = Uri.parse("content://media/external/video/media/8");
        // Durations are in milliseconds per data source: 3000 is 3 s, under the 5 s minimum, and
        // 12500 is 12.5 s.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), shortClip),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), clip),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "12500");
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(shortClip));
        host.settle();
        assertEquals("视频不能短于5秒", ShadowToast.getTextOfLatestToast());
        byte[] recorded = "a recorded clip".getBytes("UTF-8");
        // Only the accepted clip gets content, so what the server later serves can be compared
        // with these exact bytes.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(clip, new ByteArrayInputStream(recorded));
        shadowOf(record).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(clip));
        host.await(() -> host.topActivity() instanceof EditShortVideoAct); // uploaded first
        Activity edit = host.topActivity();
        assertEquals(EditShortVideoAct.class, edit.getClass());

        host.tap("美食"); // a label from the server
        File cover = File.createTempFile("cover", ".png");
        // Writes a real 90 by 160 PNG so the cut path given below names a readable image.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(90, 160, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", cover);
        LocalMedia media = new LocalMedia();
        media.setCutPath(cover.getPath());
        // The result arrives under the edit screen's RESULT_CODE request code, with the media list
        // packed the way PictureSelector returns it.
        shadowOf(edit).callOnActivityResult(EditShortVideoAct.Companion.getRESULT_CODE(), Activity.RESULT_OK,
                PictureSelector.putIntentResult(new ArrayList<>(Collections.singletonList(media))));
        host.settle();
        assertEquals("修改封面成功", ShadowToast.getTextOfLatestToast());

        // the place: no network finds none, a province without a city shows, then it is removed
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) edit.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLocationEnabled(true);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(23.1);
        here.setLongitude(113.3);
        here.setTime(1);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The first lookup fails as with no network, so no place is set.
        Places.next = null;
        host.tapId(R.id.rv_location);
        Address province = new Address(Locale.CHINA);
        province.setAdminArea("广东省");
        Places.next = Collections.singletonList(province);
        host.later(1);
        host.tapId(R.id.rv_location);
        // An address holding only an admin area shows just the province.
        assertEquals("广东省", host.text(R.id.tv_location));
        // The right icon clears the chosen place, so the video is published without a location.
        host.tapId(R.id.iv_location_right);

        ((EditText) edit.findViewById(R.id.et_content)).setText("周末的早餐");
        host.tap("发布");
        assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
        Store.Video v = null;
        // Finds the video by its title; if none matches, v stays null and the next line throws.
        for (Store.Video x : host.server.state().videos.values()) if (x.title.equals("周末的早餐")) v = x;
        assertEquals(0, v.status);
        // 12500 ms is stored as 12, so the half second is dropped rather than rounded up.
        assertEquals(12, v.length);
        assertEquals("美食", v.tagNames);
        // The four parts concatenate to an empty string only if each is empty; a null would add
        // the text "null".
        assertEquals("", v.lng + v.lat + v.province + v.city);
        // Opening playUrl fetches from the host's server and compares the bytes with those
        // registered for the clip.
        try (InputStream served = new URL(v.playUrl).openStream()) {
            assertArrayEquals(recorded, served.readAllBytes()); // the server has the video itself
        }
        assertTrue(v.coverUrl.startsWith("http") && v.coverUrl.contains("/media/"));

        // 我 → 上传进度: the video waits for review
        assertEquals(MainActivity.class, host.topActivity().getClass());
        ViewPager home = main.findViewById(R.id.vp_home);
        // Home item 3 holds the profile; the fragment's own pager item 3 is the upload progress
        // list. Each later(1) lets a page load before the next step.
        home.setCurrentItem(3);
        host.later(1);
        ViewPager mine = ((FragmentPageAdapter) home.getAdapter()).getItem(3).requireView().findViewById(R.id.vp);
        mine.setCurrentItem(3);
        host.later(1);
        // The review text appears exactly twice once the list has loaded.
        assertEquals(2, Collections.frequency(host.texts(), "审核中"));
    }

    @Test public void pickAVideoFromTheDevice() {
        AppBiz.INSTANCE.setFirstAgreement(false);
        host.signIn("13800000001", "abc12345");
        ContentValues video = new ContentValues(); // the device's one video
        video.put(MediaStore.Video.Media.DURATION, 12500);
        // Inserting into MediaStore gives the picker one row with a 12500 ms duration, which it
        // labels 00:12.
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(new byte[] {1, 2, 3}));
        host.launch(MainActivity.class, null);
        host.tap("发布");
        host.tapId(R.id.iv_short_video_cover);
        host.tapId(R.id.tv_video_select);
        assertEquals(TCVideoPickerActivity.class, host.topActivity().getClass());
        host.tap("下一步");
        // Next with nothing chosen is refused with a toast and stays on the picker.
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
        host.tapRow("00:12");
        host.tap("下一步");
        host.await(() -> host.topActivity() instanceof EditShortVideoAct);
        Intent edit = host.started.get(host.started.size() - 1);
        assertEquals(EditShortVideoAct.class, host.topActivity().getClass());
        // The edit screen receives the length in whole seconds: 12500 ms becomes 12.
        assertEquals(12, edit.getIntExtra(EditShortVideoAct.Companion.getVIDEOTIME(), 0));
        // The upload result is passed as a serializable extra. Its URL starts with the host from
        // the youbo.host system property, followed by /media/upload/.
        assertTrue(((TXUGCPublishTypeDef.TXPublishResult) edit.getSerializableExtra(EditShortVideoAct.Companion.getVIDEOBEAN())).videoURL
                .startsWith(System.getProperty("youbo.host") + "/media/upload/"));
    }
}
