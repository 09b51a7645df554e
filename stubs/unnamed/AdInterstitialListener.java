// Plain stand-in for the TopOn ad SDK: interstitial callbacks.
package unnamed;

/**
 * Interstitial load, show, click, close and video callbacks.
 */
public interface AdInterstitialListener {
    void onInterstitialAdLoaded();

    void onInterstitialAdLoadFail(AdError adError);

    void onInterstitialAdClicked(AdInfo adInfo);

    void onInterstitialAdShow(AdInfo adInfo);

    void onInterstitialAdClose(AdInfo adInfo);

    void onInterstitialAdVideoStart(AdInfo adInfo);

    void onInterstitialAdVideoEnd(AdInfo adInfo);

    void onInterstitialAdVideoError(AdError adError);
}
