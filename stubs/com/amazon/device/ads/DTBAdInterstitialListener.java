// Plain stand-in for the Amazon APS SDK: the interstitial's callbacks.
package com.amazon.device.ads;

public interface DTBAdInterstitialListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdOpen();

    void onAdClicked();

    void onAdClosed();
}
