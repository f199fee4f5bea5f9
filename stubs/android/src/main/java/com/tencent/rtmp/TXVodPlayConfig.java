// Stand-in for the Tencent LiteAV player SDK (Android-only native code, not served by a registry).
package com.tencent.rtmp;

public final class TXVodPlayConfig {
    int progressInterval = 500;

    /** Milliseconds between PLAY_EVT_PLAY_PROGRESS events. */
    public void setProgressInterval(int ms) {
        progressInterval = ms;
    }

    /** Megabytes to preload; nothing is fetched here, so it is not kept. */
    public void setMaxPreloadSize(int mb) {}

    /**
     * Ignored here; the real config caps how many videos stay cached.
     */
    public void setMaxCacheItems(int count) {}
}
