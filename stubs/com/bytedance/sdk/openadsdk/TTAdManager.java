package com.bytedance.sdk.openadsdk;

import android.content.Context;

/**
 * Stands in for the splash ad SDK's ad manager (com.bytedance.sdk.openadsdk). It is an ad
 * service, so it gets a plain stand-in that serves no ads (see TTAdNative).
 */
public final class TTAdManager {

    TTAdManager() {}

    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
