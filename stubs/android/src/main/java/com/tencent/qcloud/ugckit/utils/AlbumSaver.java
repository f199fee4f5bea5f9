// Stand-in for Tencent UGCKit (the short-video kit, never published): only the pieces the app calls.
package com.tencent.qcloud.ugckit.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a video into the public DCIM folder and adds it to the media store. */
public final class AlbumSaver {
    private static AlbumSaver instance;
    private final Context context;
    private String videoPath;
    private long duration;

    private AlbumSaver(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AlbumSaver getInstance(Context context) {
        if (instance == null) instance = new AlbumSaver(context);
        return instance;
    }

    /** The video to save, its length in milliseconds, and its cover (not kept). */
    public void setOutputProfile(String videoPath, long duration, String coverPath) {
        this.videoPath = videoPath;
        this.duration = duration;
    }

    public void saveVideoToDCIM() {
        File src = new File(videoPath);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File dest = new File(dir, src.getName());
        dir.mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        } catch (IOException e) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, dest.getName());
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DURATION, duration);
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
}
