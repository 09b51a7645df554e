// Plain stand-in for the TopOn ad SDK: an interstitial whose load and show run on the main looper.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdInterstitial {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdInterstitialListener listener;
    private boolean ready;

    public AdInterstitial(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdInterstitialListener listener) {
        this.listener = listener;
    }

    public void load() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onInterstitialAdLoadFail(new AdError("4001", "no fill: empty placement code"));
                    return;
                }
                ready = true;
                listener.onInterstitialAdLoaded();
            }
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    /**
     * Ignores the activity and fires every show callback through close in one main-looper turn;
     * the SDK shows the ad over the activity until the user closes it.
     */
    public void show(Activity activity) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onInterstitialAdVideoError(new AdError("4002", "no ad ready to show"));
                    return;
                }
                ready = false;
                AdInfo adInfo = new AdInfo(placementId);
                listener.onInterstitialAdShow(adInfo);
                listener.onInterstitialAdVideoStart(adInfo);
                listener.onInterstitialAdVideoEnd(adInfo);
                listener.onInterstitialAdClose(adInfo);
            }
        });
    }
}
