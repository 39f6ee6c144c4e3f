package com.bytedance.sdk.openadsdk;

import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for the splash ad SDK's ad loader (com.bytedance.sdk.openadsdk.TTAdNative). It is an
 * ad service, so it gets a plain stand-in: it loads no ad and says so through the listener's
 * onError, on the main thread as the SDK calls back, so the splash screen goes on.
 */
public final class TTAdNative {
    /** Error code told when no ad is loaded. */
    private static final int NO_AD = -1;

    TTAdNative() {}

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    /**
     * timeoutMillis is ignored here; the real SDK can also time out.
     */
    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeoutMillis) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onError(NO_AD, "no ad for code id " + adSlot.getCodeId() + ": ads are not served here"));
    }
}
