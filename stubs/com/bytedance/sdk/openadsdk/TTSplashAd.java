package com.bytedance.sdk.openadsdk;

import android.view.View;

/**
 * Stands in for the splash ad SDK's loaded ad (com.bytedance.sdk.openadsdk.TTSplashAd). It is an
 * ad service, so it gets a plain stand-in; the stand-in TTAdNative never hands one out.
 */
public interface TTSplashAd {

    View getSplashView();

    void setSplashInteractionListener(AdInteractionListener listener);

    interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }
}
