// Stand-in for Tencent UGCKit (the short-video kit, never published): only the pieces the app calls.
package com.tencent.qcloud.ugckit.module.upload;

import java.io.Serializable;

public final class TXUGCPublishTypeDef {
    private TXUGCPublishTypeDef() {}

    /** What TXUGCPublish uploads: the file, its cover and the upload credential. */
    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    /** A published video; retCode 0 is success, else descMsg says why. */
    public static class TXPublishResult implements Serializable {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishComplete(TXPublishResult result);
    }
}
