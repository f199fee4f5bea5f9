// Stand-in for the Tencent LiteAV player SDK (Android-only native code, not served by a registry).
// Nothing is decoded: the player keeps its play state and reports the events a real playback
// would, on the main thread, for a video of a fixed nominal length and size.
package com.tencent.rtmp;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVodPlayer {
    /**
     * Every video reports this 15-second length and the 720 x 1280 size, unlike the SDK, which
     * reports those of the real file.
     */
    public static final int DURATION_MS = 15000;
    public static final int VIDEO_WIDTH = 720;
    public static final int VIDEO_HEIGHT = 1280;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::tick;
    private ITXVodPlayListener listener;
    private TXVodPlayConfig config = new TXVodPlayConfig();
    private boolean autoPlay = true;
    private boolean loop;
    private String url;
    private boolean playing;
    private boolean begun;
    private int positionMs;

    public TXVodPlayer(Context context) {}

    public void setConfig(TXVodPlayConfig config) {
        this.config = config;
    }

    public void setVodListener(ITXVodPlayListener listener) {
        this.listener = listener;
    }

    /**
     * Both are empty here, so nothing is drawn, unlike the SDK, which renders the video into the
     * given view in the chosen mode.
     */
    public void setPlayerView(TXCloudVideoView view) {}

    public void setRenderMode(int mode) {}

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
    }

    /** Prepares url; it plays at once with auto play on, else on resume(). Returns 0 (started). */
    public int startPlay(String url) {
        stopPlay(true);
        this.url = url;
        main.post(() -> event(TXLiveConstants.PLAY_EVT_VOD_PLAY_PREPARED, new Bundle()));
        if (autoPlay) resume();
        return 0;
    }

    public void resume() {
        if (url == null || playing) return;
        playing = true;
        main.post(() -> {
            if (!begun) {
                begun = true;
                event(TXLiveConstants.PLAY_EVT_RCV_FIRST_I_FRAME, new Bundle());
                Bundle status = new Bundle();
                status.putInt("VIDEO_WIDTH", VIDEO_WIDTH);
                status.putInt("VIDEO_HEIGHT", VIDEO_HEIGHT);
                if (listener != null) listener.onNetStatus(this, status);
            }
            event(TXLiveConstants.PLAY_EVT_PLAY_BEGIN, new Bundle());
        });
        main.postDelayed(tick, config.progressInterval);
    }

    public void pause() {
        playing = false;
        main.removeCallbacks(tick);
    }

    public boolean isPlaying() {
        return playing;
    }

    /** Moves to the given second. */
    public void seek(int seconds) {
        positionMs = Math.max(0, Math.min(DURATION_MS, seconds * 1000));
    }

    public int stopPlay(boolean clearLastFrame) {
        pause();
        main.removeCallbacksAndMessages(null);
        url = null;
        begun = false;
        positionMs = 0;
        return 0;
    }

    private void tick() {
        if (positionMs >= DURATION_MS && loop) positionMs = 0;
        positionMs = Math.min(DURATION_MS, positionMs + config.progressInterval);
        Bundle param = new Bundle();
        param.putInt(TXLiveConstants.EVT_PLAY_PROGRESS_MS, positionMs);
        param.putInt(TXLiveConstants.EVT_PLAY_DURATION_MS, DURATION_MS);
        event(TXLiveConstants.PLAY_EVT_PLAY_PROGRESS, param);
        if (!playing) return;
        if (positionMs < DURATION_MS || loop) {
            main.postDelayed(tick, config.progressInterval);
        } else {
            playing = false;
        }
    }

    private void event(int event, Bundle param) {
        if (listener != null) listener.onPlayEvent(this, event, param);
    }
}
