/*
 * Loads and shows Facebook rewarded videos for one line item. It follows the same cache, bidding
 * and one-hour expiry scheme as the interstitial adapter, but does not defer work to the
 * foreground. Each holder destroys its own SDK ad after relaying a close, activity-destroyed or
 * error callback, so the adapter only drops its reference there. Reward, click and show-start
 * events go straight to the show callback.
 */
package unnamed;

import android.content.Context;

import androidx.annotation.UiThread;

import by.saygames.med.AdType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdExtendedListener;

final class FacebookRewardedAdapter implements RewardedAdapter, FacebookListeners.RewardedListener {
    static final RewardedFactory factory = new RewardedFactory() {
        @Override
        public RewardedAdapter create(LineItem placement, SdkContext sdkContext) {
            return new FacebookRewardedAdapter(placement, sdkContext);
        }
    };

    /**
     * Shared by all instances for waterfall items; a successful load swaps its holder in and
     * destroys the one it displaces.
     */
    private static final AdCache<RewardedVideoAdHolder> adHolderCache = new AdCache<RewardedVideoAdHolder>();

    private final LineItem placement;
    private final SdkContext context;
    private volatile ItemListener loadListener;
    private RewardedAdapter.RewardedCallback showListener;
    private RewardedVideoAdHolder adHolder;
    private boolean dismissed = false;

    private FacebookRewardedAdapter(LineItem placement, SdkContext context) {
        this.placement = placement;
        this.context = context;
    }

    @Override
    public void fetch(ItemListener listener) {
        loadListener = listener;
        String id = placement.getPlacementId();
        // Unlike the interstitial adapter, this adds the test prefix only for waterfall items and
        // leaves bidding placement ids untouched.
        final String adPlacement = TestModeSettings.isNetworkInTestMode(Network.Facebook) && !placement.isRtbLineItem() ?
                TestModeSettings.getFacebookPlacementPrefix(AdType.Rewarded) + id : id;
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Bidding items build and load a fresh holder from the bid markup. Waterfall items
                // first try the shared cache and adopt a hit by becoming its delegate and
                // reporting ready.
                if (placement.isRtbLineItem()) {
                    adHolder = createAdHolder(adPlacement);
                    adHolder.loadWithBid(placement.getAdm());
                } else {
                    adHolder = adHolderCache.tryGetAd(placement);
                    if (adHolder != null) {
                        adHolder.setDelegate(FacebookRewardedAdapter.this);
                        loadListener.itemReady();
                        return;
                    }
                    adHolder = createAdHolder(adPlacement);
                    adHolder.load();
                }
            }
        });
    }

    private RewardedVideoAdHolder createAdHolder(String adPlacement) {
        // Each holder times out after the registry's 3,600,000 ms, that is one hour, and then
        // reports expiry to this adapter.
        return new RewardedVideoAdHolder(
                context.contextReference.getAppContext(),
                adPlacement,
                new TimeoutTask(
                        placement,
                        context,
                        FacebookPluginRegistry.adTimeoutMillis),
                this);
    }

    @Override
    public void show(RewardedCallback listener) {
        showListener = listener;
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Waterfall shows take the holder from the shared cache, which another instance
                // may have filled; bidding shows reuse the fetched one.
                if (!placement.isRtbLineItem()) {
                    adHolder = adHolderCache.dequeueAd(placement);
                }
                // A holder that is missing, not loaded or invalidated fails the show with code
                // -888 and a state label.
                if (adHolder == null || !adHolder.isReady()) {
                    showListener.rewardedShowFailed(
                            -888,
                            String.format(
                                    "Facebook rewarded adapter is in %s state for %s",
                                    describeState(),
                                    placement.toString()));
                } else {
                    // Repointing the delegate first makes completion, close and click callbacks
                    // reach this instance's show callback.
                    adHolder.setDelegate(FacebookRewardedAdapter.this);
                    showListener.rewardedShowRequested();
                    adHolder.show();
                }
            }
        });
    }

    @UiThread
    private void clearAdHolder() {
        // This only drops the reference; the holder destroys the SDK ad itself after relaying a
        // close, an activity destruction or an error.
        adHolder = null;
    }

    @UiThread
    private String describeState() {
        if (adHolder == null) {
            return "null";
        }
        return adHolder.describeState();
    }

    // Show listeners
    @Override
    public void onRewardedVideoCompleted() {
        context.log.logEvent(placement, "FacebookRewarded.onRewardedVideoCompleted");
        // Completion of the video is what grants the reward.
        showListener.rewardedGot();
    }

    @Override
    public void onRewardedVideoClosed() {
        context.log.logEvent(placement, "FacebookRewarded.onRewardedVideoClosed");
        clearAdHolder();
        // Close and activity destruction can both arrive; the flag lets rewardedDismissed fire
        // just once.
        notifyDismissedOnce();
    }

    @Override
    public void onRewardedVideoActivityDestroyed() {
        context.log.logEvent(placement, "FacebookRewarded.onRewardedVideoActivityDestroyed");
        clearAdHolder();
        notifyDismissedOnce();
    }

    private void notifyDismissedOnce() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        showListener.rewardedDismissed();
    }

    @Override
    public void onError(Ad ad, final AdError adError) {
        // The holder destroys itself after this returns, so the reference is dropped first; a
        // later load callback then sees null and is ignored.
        clearAdHolder();
        // Before show the error is a load outcome, with 1001 and 1002 reported as no fill; after
        // show it is a show failure with the mapped code.
        if (showListener == null) {
            notifyNoFill(adError);
        } else {
            notifyShowFailed(adError);
        }
    }

    private void notifyNoFill(AdError adError) {
        if (FacebookPluginRegistry.isNoFill(adError)) {
            loadListener.itemNoFill();
        } else {
            loadListener.itemFailed(FacebookPluginRegistry.toErrorCode(adError), FacebookPluginRegistry.toErrorMessage(adError));
        }
    }

    private void notifyShowFailed(AdError adError) {
        showListener.rewardedShowFailed(FacebookPluginRegistry.toErrorCode(adError), FacebookPluginRegistry.toErrorMessage(adError));
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // Bidding holders are never cached, and a waterfall holder cleared after an error is
        // dropped without reporting ready.
        if (!placement.isRtbLineItem()) {
            if (adHolder == null) {
                return;
            }
            RewardedVideoAdHolder previous = adHolderCache.swapAd(placement, adHolder);
            if (previous != null) {
                previous.destroy();
            }
        }
        loadListener.itemReady();
    }

    @Override
    public void onRewardedExpired() {
        // Triggered by the holder's timeout: the cache entry is removed, the load listener hears
        // itemExpired, then the holder is destroyed and cleared on the main thread.
        adHolderCache.dequeueAd(placement);
        loadListener.itemExpired();
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adHolder.destroy();
                clearAdHolder();
            }
        });
    }

    @Override
    public void onAdClicked(Ad ad) {
        showListener.rewardedClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        context.log.logEvent(placement, "FacebookRewarded.onLoggingImpression");
        // Show-start is reported on the SDK's impression log rather than on a display callback.
        showListener.rewardedShowStarted();
    }

    /**
     * Relays SDK callbacks to a replaceable delegate and turns its timeout into an expiry
     * callback.
     */
    static final class RewardedVideoAdHolder implements TimeoutTask.TimeoutListener, RewardedVideoAdExtendedListener {
        private final RewardedVideoAd ad;
        private final TimeoutTask timeoutTask;
        private volatile FacebookListeners.RewardedListener delegate;

        RewardedVideoAdHolder(Context context, String adPlacement, TimeoutTask timeoutTask,
                                      FacebookListeners.RewardedListener delegate) {
            ad = new RewardedVideoAd(context, adPlacement);
            this.timeoutTask = timeoutTask;
            this.delegate = delegate;
            this.timeoutTask.prependCallback(this);
        }

        void load() {
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder configBuilder = ad
                    .buildLoadAdConfig()
                    .withAdListener(this);
            ad.loadAd(configBuilder.build());
        }

        void loadWithBid(String bid) {
            RewardedVideoAd.RewardedVideoAdLoadConfigBuilder configBuilder = ad
                    .buildLoadAdConfig()
                    .withAdListener(this)
                    .withBid(bid);
            ad.loadAd(configBuilder.build());
        }


        boolean isReady() {
            return ad.isAdLoaded() && !ad.isAdInvalidated();
        }

        void setDelegate(FacebookListeners.RewardedListener delegate) {
            this.delegate = delegate;
        }

        void show() {
            // Stops the expiry timer once the ad is shown, so a video on screen is not expired.
            timeoutTask.cancel();
            ad.show();
        }

        void destroy() {
            timeoutTask.cancel();
            ad.destroy();
        }

        String describeState() {
            if (!ad.isAdLoaded()) {
                return "not_loaded";
            }
            if (ad.isAdInvalidated()) {
                return "expired";
            }
            return "unknown";
        }

        @Override
        public void onRewardedVideoActivityDestroyed() {
            delegate.onRewardedVideoActivityDestroyed();
            // The delegate is told before the ad is destroyed, so it handles the event while the
            // holder is still intact.
            destroy();
        }

        @Override
        public void onRewardedVideoCompleted() {
            delegate.onRewardedVideoCompleted();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            timeoutTask.cancel();
            delegate.onError(ad, adError);
            destroy();
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Restarting the timer on each load measures the one-hour expiry from the latest load.
            timeoutTask.cancel();
            timeoutTask.start();
            delegate.onAdLoaded(ad);
        }

        @Override
        public void onAdClicked(Ad ad) {
            delegate.onAdClicked(ad);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            delegate.onLoggingImpression(ad);
        }

        @Override
        public void onRewardedVideoClosed() {
            delegate.onRewardedVideoClosed();
            destroy();
        }

        @Override
        public void onTimeout(LineItem placement, TimeoutTask timeoutTask) {
            delegate.onRewardedExpired();
        }
    }
}
