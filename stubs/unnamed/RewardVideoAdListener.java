// Plain stand-in for the TopOn ad SDK: rewarded video callbacks.
package unnamed;

public interface RewardVideoAdListener {
    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdFailed(AdError adError);

    void onRewardedVideoAdPlayStart(AdInfo adInfo);

    void onRewardedVideoAdPlayEnd(AdInfo adInfo);

    void onRewardedVideoAdPlayFailed(AdError adError, AdInfo adInfo);

    void onRewardedVideoAdClosed(AdInfo adInfo);

    void onRewardedVideoAdPlayClicked(AdInfo adInfo);

    void onReward(AdInfo adInfo);
}
