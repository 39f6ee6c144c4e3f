package com.bytedance.sdk.openadsdk;

/**
 * Stands in for the splash ad SDK's ad request (com.bytedance.sdk.openadsdk.AdSlot). It is an ad
 * service, so it gets a plain stand-in that only carries the request the app builds.
 */
public final class AdSlot {
    private String codeId;
    private boolean supportDeepLink;
    private int imageWidth;
    private int imageHeight;

    private AdSlot() {}

    public String getCodeId() {
        return codeId;
    }

    public static final class Builder {
        private final AdSlot adSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            adSlot.codeId = codeId;
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            adSlot.supportDeepLink = supportDeepLink;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            adSlot.imageWidth = width;
            adSlot.imageHeight = height;
            return this;
        }

        public AdSlot build() {
            return adSlot;
        }
    }
}
