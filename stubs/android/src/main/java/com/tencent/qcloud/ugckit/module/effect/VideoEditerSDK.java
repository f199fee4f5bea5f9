// Stand-in for Tencent UGCKit (the short-video kit, never published): only the pieces the app calls.
package com.tencent.qcloud.ugckit.module.effect;

/** The editor's shared state: the length of the video being edited (none here). */
public final class VideoEditerSDK {
    private static final VideoEditerSDK INSTANCE = new VideoEditerSDK();
    private long videoDuration;

    private VideoEditerSDK() {}

    public static VideoEditerSDK getInstance() {
        return INSTANCE;
    }

    /** Milliseconds. */
    public long getVideoDuration() {
        return videoDuration;
    }
}
