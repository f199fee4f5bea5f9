// Stand-in for Tencent UGCKit (the short-video kit, never published): only the pieces the app calls.
package com.tencent.qcloud.ugckit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class DownloadUtil {
    private static DownloadUtil instance;
    private final Handler main = new Handler(Looper.getMainLooper());

    private DownloadUtil() {}

    public static synchronized DownloadUtil get(Context context) {
        if (instance == null) instance = new DownloadUtil();
        return instance;
    }

    /**
     * Downloads url on a thread into the folder saveDir, under the URL's last path segment; the
     * listener hears on the main thread.
     */
    public void download(String url, String saveDir, DownloadListener listener) {
        new Thread(() -> {
            HttpURLConnection conn = null;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
                File dir = new File(saveDir);
                dir.mkdirs();
                String name = Uri.parse(url).getLastPathSegment();
                File file = new File(dir, name == null ? "download" : name);
                long total = conn.getContentLengthLong(), done = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) != -1; ) {
                        out.write(buf, 0, n);
                        done += n;
                        if (total > 0) {
                            int progress = (int) (done * 100 / total);
                            main.post(() -> listener.onDownloading(progress));
                        }
                    }
                }
                main.post(() -> listener.onDownloadSuccess(file.getAbsolutePath()));
            } catch (Exception e) {
                main.post(listener::onDownloadFailed);
            } finally {
                if (conn != null) conn.disconnect();
            }
        }).start();
    }

    public interface DownloadListener {
        void onDownloadSuccess(String path);

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
