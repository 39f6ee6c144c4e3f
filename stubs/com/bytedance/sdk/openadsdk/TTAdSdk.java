package com.bytedance.sdk.openadsdk;

/**
 * Stands in for the splash ad SDK's entry point (com.bytedance.sdk.openadsdk.TTAdSdk). It is an
 * ad service, so it gets a plain stand-in that serves no ads (see TTAdNative).
 */
public final class TTAdSdk {
    private static final TTAdManager AD_MANAGER = new TTAdManager();

    private TTAdSdk() {}

    public static TTAdManager getAdManager() {
        return AD_MANAGER;
    }
}
