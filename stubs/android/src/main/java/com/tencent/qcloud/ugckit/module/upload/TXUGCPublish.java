// Stand-in for UGCKit's TXUGCPublish, the upload to Tencent's VOD service (which cannot be reached
// here): it sends the video and its cover with the upload credential to the replacement server at
// the setting youbo.host, and reports the server's answer to the listener on the main thread.
package com.tencent.qcloud.ugckit.module.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class TXUGCPublish {
    private final Context context;
    private TXUGCPublishTypeDef.ITXVideoPublishListener listener;

    /**
     * customKey is ignored here, whereas the UGCKit constructor uses it to keep resumable-upload
     * records per user.
     */
    public TXUGCPublish(Context context, String customKey) {
        this.context = context.getApplicationContext();
    }

    public void setListener(TXUGCPublishTypeDef.ITXVideoPublishListener listener) {
        this.listener = listener;
    }

    /** Starts the upload in the background; 0: started. */
    public int publishVideo(TXUGCPublishTypeDef.TXPublishParam param) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            TXUGCPublishTypeDef.TXPublishResult result = upload(param);
            main.post(() -> listener.onPublishComplete(result));
        }).start();
        // Always 0 here, even for a missing file or signature; every failure arrives later through
        // onPublishComplete, whereas the SDK can return a nonzero code from this call for bad
        // parameters.
        return 0;
    }

    private TXUGCPublishTypeDef.TXPublishResult upload(TXUGCPublishTypeDef.TXPublishParam param) {
        TXUGCPublishTypeDef.TXPublishResult result = new TXUGCPublishTypeDef.TXPublishResult();
        try {
            MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                    .addFormDataPart("signature", String.valueOf(param.signature))
                    .addFormDataPart("video", "video.mp4", RequestBody.create(read(param.videoPath), MediaType.get("video/mp4")));
            if (param.coverPath != null && !param.coverPath.isEmpty())
                form.addFormDataPart("cover", "cover.jpg", RequestBody.create(read(param.coverPath), MediaType.get("image/jpeg")));
            Request request = new Request.Builder().url(System.getProperty("youbo.host") + "/vod/upload").post(form.build()).build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JsonObject answer = JsonParser.parseString(response.body().string()).getAsJsonObject();
                int code = answer.get("code").getAsInt();
                result.retCode = code == 1001 ? 0 : code;
                result.descMsg = answer.get("message").getAsString();
                if (result.retCode == 0) {
                    JsonObject data = answer.getAsJsonObject("data");
                    result.videoId = data.get("video_id").getAsString();
                    result.videoURL = data.get("video_url").getAsString();
                    result.coverURL = data.get("cover_url").getAsString();
                }
            }
        } catch (IOException | RuntimeException e) {
            result.retCode = -1;
            result.descMsg = "上传失败：" + e.getMessage();
        }
        return result;
    }

    /** The bytes of a file path or a content:// or file:// URI. */
    private byte[] read(String path) throws IOException {
        try (InputStream in = path.contains("://") ? context.getContentResolver().openInputStream(Uri.parse(path)) : new FileInputStream(path)) {
            return in.readAllBytes();
        }
    }
}
