// Plain stand-in for the TopOn ad SDK: a rewarded video whose load and show run on the main looper.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class RewardVideoAd {
    /** Test hook: false plays the next videos to the end without a reward. */
    public static boolean rewardOnShow = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardVideoAdListener listener;
    private boolean ready;

    public RewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(RewardVideoAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onRewardedVideoAdFailed(new AdError("4001", "no fill: empty placement code"));
                    return;
                }
                ready = true;
                listener.onRewardedVideoAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Ignores the activity and fires start, reward, end and close in one main-looper turn; the SDK
     * plays the video over the activity and closes it when the user does.
     */
    public void show(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                AdInfo adInfo = new AdInfo(placementId);
                if (!ready) {
                    listener.onRewardedVideoAdPlayFailed(new AdError("4002", "no ad ready to show"), adInfo);
                    return;
                }
                ready = false;
                listener.onRewardedVideoAdPlayStart(adInfo);
                if (rewardOnShow) {
                    listener.onReward(adInfo);
                }
                listener.onRewardedVideoAdPlayEnd(adInfo);
                listener.onRewardedVideoAdClosed(adInfo);
            }
        });
    }
}
