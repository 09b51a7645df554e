// Plain stand-in for the Facebook Audience Network SDK: an interstitial whose load and show answer on the
// main looper; a show runs at once: displayed, impression, dismissed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /**
     * Test hooks: a show that never starts, that starts and is never dismissed, or whose activity
     * also reports its destruction after the dismissal.
     */
    public static boolean showStarts = true;
    public static boolean showEnds = true;
    public static boolean activityDestroyedAfterDismiss = false;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private InterstitialAdExtendedListener listener;
    private volatile boolean loaded = false;
    private volatile boolean destroyed = false;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    /**
     * An empty placement id, or an empty bid when loading with a bid, fails with no fill.
     */
    public void loadAd(InterstitialLoadAdConfig config) {
        listener = config.listener;
        final boolean noFill = placementId == null || placementId.isEmpty()
                || (config.hasBid && (config.bid == null || config.bid.isEmpty()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (noFill) {
                    listener.onError(InterstitialAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public boolean isAdInvalidated() {
        return destroyed;
    }

    /**
     * The ad is used up by its show; an ad that is not loaded reports onError instead.
     */
    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded || destroyed) {
                    listener.onError(InterstitialAd.this, new AdError(AdError.INTERNAL_ERROR_CODE, "Ad not loaded"));
                    return;
                }
                if (!showStarts) {
                    return;
                }
                loaded = false;
                listener.onInterstitialDisplayed(InterstitialAd.this);
                listener.onLoggingImpression(InterstitialAd.this);
                if (showEnds) {
                    listener.onInterstitialDismissed(InterstitialAd.this);
                    if (activityDestroyedAfterDismiss) {
                        listener.onInterstitialActivityDestroyed();
                    }
                }
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static final class InterstitialLoadAdConfig {
        private InterstitialAdExtendedListener listener;
        private boolean hasBid = false;
        private String bid;
    }

    public static final class InterstitialAdLoadConfigBuilder {
        private final InterstitialLoadAdConfig config = new InterstitialLoadAdConfig();

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdExtendedListener listener) {
            config.listener = listener;
            return this;
        }

        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            config.hasBid = true;
            config.bid = bid;
            return this;
        }

        public InterstitialLoadAdConfig build() {
            return config;
        }
    }
}
