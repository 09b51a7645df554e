// Plain stand-in for the TopOn ad SDK: banner callbacks.
package unnamed;

public interface BannerAdListener {
    void onBannerLoaded();

    void onBannerFailed(AdError adError);

    void onBannerClicked(AdInfo adInfo);

    void onBannerShow(AdInfo adInfo);

    void onBannerClose(AdInfo adInfo);

    void onBannerAutoRefreshed(AdInfo adInfo);

    void onBannerAutoRefreshFail(AdError adError);
}
