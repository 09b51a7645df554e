// Plain stand-in for the Amazon APS SDK: a bid for one slot, which DTBAdView or DTBAdInterstitial renders.
package com.amazon.device.ads;

public final class DTBAdResponse {
    private final DTBAdSize size;
    private final int cpm;

    DTBAdResponse(DTBAdSize size, int cpm) {
        this.size = size;
        this.cpm = cpm;
    }

    DTBAdSize getSize() {
        return size;
    }

    /**
     * The stand-in's plain price; the real SDK carries encoded price points instead.
     */
    public int getCpm() {
        return cpm;
    }
}
