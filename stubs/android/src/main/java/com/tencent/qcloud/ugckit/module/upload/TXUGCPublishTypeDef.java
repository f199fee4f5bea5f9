// Stand-in for Tencent UGCKit (the short-video kit, never published): only the pieces the app calls.
package com.tencent.qcloud.ugckit.module.upload;

import java.io.Serializable;

public final class TXUGCPublishTypeDef {
    private TXUGCPublishTypeDef() {}

    /** A published video. */
    public static class TXPublishResult implements Serializable {
        public String videoId;
        public String videoURL;
        public String coverURL;
    }
}
