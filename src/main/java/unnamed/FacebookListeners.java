/*
 * Adds an expiry callback to the Facebook interstitial and rewarded listeners, which the adapters'
 * holders call when their timeout fires.
 */
package unnamed;

import com.facebook.ads.InterstitialAdExtendedListener;
import com.facebook.ads.RewardedVideoAdExtendedListener;

final class FacebookListeners {
    interface RewardedListener extends RewardedVideoAdExtendedListener {
        void onRewardedExpired();
    }

    interface InterstitialListener extends InterstitialAdExtendedListener {
        void onInterstitialExpired();
    }
}
