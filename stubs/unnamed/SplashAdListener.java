// Plain stand-in for the TopOn ad SDK: splash callbacks.
package unnamed;

public interface SplashAdListener {
    void onAdTick(long millisUntilFinished);

    void onAdLoaded();

    void onNoAdError(AdError adError);

    void onAdShow(AdInfo adInfo);

    void onAdClick(AdInfo adInfo);

    void onAdDismiss(AdInfo adInfo);
}
