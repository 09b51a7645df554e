// Plain stand-in for the Facebook Audience Network SDK: a rewarded video whose load and show answer on the
// main looper; a show runs at once: impression, completed, closed.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class RewardedVideoAd implements Ad {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private RewardedVideoAdExtendedListener listener;
    private volatile boolean loaded = false;
    private volatile boolean destroyed = false;

    public RewardedVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public RewardedVideoAdLoadConfigBuilder buildLoadAdConfig() {
        return new RewardedVideoAdLoadConfigBuilder();
    }

    /**
     * An empty placement id, or an empty bid when loading with a bid, fails with no fill.
     */
    public void loadAd(RewardedVideoLoadAdConfig config) {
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
                    listener.onError(RewardedVideoAd.this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                } else {
                    loaded = true;
                    listener.onAdLoaded(RewardedVideoAd.this);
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
                    listener.onError(RewardedVideoAd.this, new AdError(AdError.INTERNAL_ERROR_CODE, "Ad not loaded"));
                    return;
                }
                loaded = false;
                listener.onLoggingImpression(RewardedVideoAd.this);
                listener.onRewardedVideoCompleted();
                listener.onRewardedVideoClosed();
            }
        });
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }

    public static final class RewardedVideoLoadAdConfig {
        private RewardedVideoAdExtendedListener listener;
        private boolean hasBid = false;
        private String bid;
    }

    public static final class RewardedVideoAdLoadConfigBuilder {
        private final RewardedVideoLoadAdConfig config = new RewardedVideoLoadAdConfig();

        public RewardedVideoAdLoadConfigBuilder withAdListener(RewardedVideoAdExtendedListener listener) {
            config.listener = listener;
            return this;
        }

        public RewardedVideoAdLoadConfigBuilder withBid(String bid) {
            config.hasBid = true;
            config.bid = bid;
            return this;
        }

        public RewardedVideoLoadAdConfig build() {
            return config;
        }
    }
}
