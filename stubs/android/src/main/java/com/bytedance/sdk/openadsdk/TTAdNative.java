// Stand-in for the Pangle (CSJ) ads SDK, which no registry serves: no ad is ever loaded.
// Every load answers "no ad" through the listener's onError, on the main thread.
package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;
import java.util.List;

public final class TTAdNative {
    /** The SDK's "no ad filled" error. */
    public static final int NO_AD = 20001;

    TTAdNative() {}

    private static void noAd(AdSlot slot, Callback onError) {
        String msg = "no ad for code id " + (slot == null ? null : slot.codeId);
        new Handler(Looper.getMainLooper()).post(() -> onError.onError(NO_AD, msg));
    }

    private interface Callback {
        void onError(int code, String msg);
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener, int timeoutMs) {
        noAd(slot, listener::onError);
    }

    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        noAd(slot, listener::onError);
    }

    public void loadExpressDrawFeedAd(AdSlot slot, NativeExpressAdListener listener) {
        noAd(slot, listener::onError);
    }

    public interface SplashAdListener {
        void onError(int code, String msg);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String msg);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();

        void onRewardVideoCached(TTRewardVideoAd ad);
    }

    public interface NativeExpressAdListener {
        void onError(int code, String msg);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }
}
