/*
 * Loads and shows Facebook interstitials for one line item. Waterfall items share a static
 * per-placement cache of loaded holders, while bidding items load each time from the line item's
 * bid markup and skip the cache. Each holder wraps the SDK ad with a one-hour timeout that reports
 * expiry. It forwards SDK callbacks to whichever adapter is its current delegate. Show failures
 * and cleanup after a show wait until the app is in the foreground, using a lifecycle listener and
 * one pending runnable on the main handler.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.UiThread;

import by.saygames.med.AdType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdExtendedListener;

final class FacebookInterstitialAdapter implements InterstitialNetworkAdapter, FacebookListeners.InterstitialListener {
    static InterstitialNetworkAdapter.InterstitialAdapterFactory factory = new InterstitialNetworkAdapter.InterstitialAdapterFactory() {
        @Override
        public InterstitialNetworkAdapter create(LineItem placement, SdkContext context) {
            return new FacebookInterstitialAdapter(placement, context);
        }
    };

    /**
     * Holds loaded waterfall holders across adapter instances; a new load for the same placement
     * destroys the holder it displaces.
     */
    private static final AdCache<InterstitialAdHolder> adHolderCache = new AdCache<InterstitialAdHolder>();

    private final LineItem placement;
    private final SdkContext context;

    private volatile ItemListener loadListener;
    private InterstitialNetworkAdapter.InterstitialListener showListener;
    /**
     * This is the holder this instance loaded or took from the cache; cleanup sets it to null.
     */
    private InterstitialAdHolder adHolder;
    private boolean dismissed = false;
    /**
     * Holds work that runWhenForeground has deferred until the app returns; only the latest
     * deferral is kept.
     */
    private volatile Runnable pendingTimeout = null;
    private ForegroundTracker.LifecycleListener lifecycleListener = new ForegroundTracker.LifecycleListener() {
        @Override
        public void onResume(Activity activity) {
            // The listener removes itself on the first resume and then, on the main thread,
            // schedules the parked work one second later; if the work was cleared in the meantime,
            // nothing runs.
            context.lifecycle.removeListener(this);
            context.mainHandler.post(new Runnable() {
                @UiThread
                @Override
                public void run() {
                    if (pendingTimeout != null) {
                        context.mainHandler.postDelayed(
                                pendingTimeout,
                                1000L);
                    }
                }
            });
        }

        @Override
        public void onPause(Activity activity) {
        }
    };

    private FacebookInterstitialAdapter(LineItem placement, SdkContext context) {
        this.placement = placement;
        this.context = context;
    }

    @Override
    public void fetch(ItemListener listener) {
        loadListener = listener;
        final String id = placement.getPlacementId();
        // The test prefix is applied to bidding and waterfall items alike.
        final String adPlacement = TestModeSettings.isNetworkInTestMode(Network.Facebook) ?
                TestModeSettings.getFacebookPlacementPrefix(AdType.Interstitial) + id : id;
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Bidding items always build a fresh holder loaded with the line item's bid markup
                // and never touch the cache.
                if (placement.isRtbLineItem()) {
                    adHolder = createAdHolder(adPlacement);
                    adHolder.loadWithBid(placement.getAdm());
                } else {
                    // A cached waterfall holder is adopted as it is: this adapter becomes its
                    // delegate and reports ready without a new request.
                    adHolder = adHolderCache.tryGetAd(placement);
                    if (adHolder != null) {
                        adHolder.setDelegate(FacebookInterstitialAdapter.this);
                        loadListener.itemReady();
                        return;
                    }
                    adHolder = createAdHolder(adPlacement);
                    adHolder.load();
                }
            }
        });
    }

    private InterstitialAdHolder createAdHolder(String adPlacement) {
        // Every holder gets its own timeout task for this line item, set to the registry's
        // one-hour ad timeout.
        return new InterstitialAdHolder(
                context.contextReference.getAppContext(),
                adPlacement,
                new TimeoutTask(
                        placement,
                        context,
                        FacebookPluginRegistry.adTimeoutMillis),
                this);
    }

    @Override
    public void show(InterstitialNetworkAdapter.InterstitialListener listener) {
        showListener = listener;
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Waterfall shows take the holder from the shared cache, which may hold one loaded
                // by another instance; bidding shows use the holder this instance fetched.
                if (!placement.isRtbLineItem()) {
                    adHolder = adHolderCache.dequeueAd(placement);
                }
                // A holder that is missing, not loaded or invalidated fails the show with code
                // -888 and a state label such as not_loaded or expired.
                if (adHolder == null || !adHolder.isReady()) {
                    showListener.interstitialShowFailed(
                            -888,
                            String.format(
                                    "Facebook interstitial adapter is in %s state for %s",
                                    describeState(),
                                    placement.toString()));
                } else {
                    // The delegate is repointed before showing so display, click and dismissal
                    // callbacks reach this instance's listener; show-requested is reported before
                    // the SDK show call.
                    adHolder.setDelegate(FacebookInterstitialAdapter.this);
                    showListener.interstitialShowRequested();
                    adHolder.show();
                }
            }
        });
    }

    @UiThread
    private void handleErrorOnMainThread(final AdError adError) {
        runWhenForeground(new Runnable() {
            @Override
            public void run() {
                notifyShowFailed(adError);
            }
        });
    }

    @UiThread
    private void cleanupOnMainThread() {
        runWhenForeground(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        });
    }

    @UiThread
    private void runWhenForeground(Runnable runnable) {
        // Any earlier deferred work is cancelled first, so a newer deferral replaces the older
        // one.
        if (pendingTimeout != null) {
            context.mainHandler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
        // Registering before the foreground check means a resume between the two steps is not
        // missed. In the foreground the listener is removed and the work runs at once. For
        // example, an error that arrives in the background waits until resume and runs one second
        // after it.
        context.lifecycle.addListener(lifecycleListener);
        if (context.lifecycle.isInForeground()) {
            context.lifecycle.removeListener(lifecycleListener);
            runnable.run();
        } else {
            pendingTimeout = runnable;
        }
    }

    @UiThread
    private void cleanup() {
        if (pendingTimeout != null) {
            context.mainHandler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
        // Destroying the holder also cancels its timeout task. Both dismissal callbacks clean up,
        // so the second finds no holder.
        if (adHolder != null) {
            adHolder.destroy();
        }
        adHolder = null;
    }

    private void notifyShowFailed(AdError adError) {
        showListener.interstitialShowFailed(
                FacebookPluginRegistry.toErrorCode(adError),
                FacebookPluginRegistry.toErrorMessage(adError));
        cleanup();
    }

    @UiThread
    private String describeState() {
        if (adHolder == null) {
            return "null";
        }
        return adHolder.describeState();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        context.log.logEvent(placement, "FacebookInterstitial.onInterstitialDisplayed");
        showListener.interstitialShowStarted();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        context.log.logEvent(placement, "FacebookInterstitial.onInterstitialDismissed");
        // Dismissal is reported once, but cleanup still runs on each of the two callbacks and
        // waits for the foreground.
        notifyDismissedOnce();
        cleanupOnMainThread();
    }

    @Override
    public void onInterstitialActivityDestroyed() {
        context.log.logEvent(placement, "FacebookInterstitial.onInterstitialActivityDestroyed");
        notifyDismissedOnce();
        cleanupOnMainThread();
    }

    private void notifyDismissedOnce() {
        if (dismissed) {
            return;
        }
        dismissed = true;
        showListener.interstitialDismissed();
    }

    @Override
    public void onError(Ad ad, final AdError adError) {
        // With no show listener yet, show was never called, so the error belongs to the load;
        // after show it is a show failure, deferred to the foreground.
        if (showListener == null) {
            handleLoadError(adError);
        } else {
            handleErrorOnMainThread(adError);
        }
    }

    private void handleLoadError(AdError adError) {
        // Codes 1001 and 1002 count as no fill; other errors are passed on with the mapped code
        // and a message that carries the raw one.
        if (FacebookPluginRegistry.isNoFill(adError)) {
            loadListener.itemNoFill();
        } else {
            loadListener.itemFailed(FacebookPluginRegistry.toErrorCode(adError), FacebookPluginRegistry.toErrorMessage(adError));
        }
        cleanup();
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (!placement.isRtbLineItem()) {
            // If cleanup has already cleared the holder, the load result is dropped and nobody is
            // told it is ready.
            if (adHolder == null) {
                return;
            }
            InterstitialAdHolder previous = adHolderCache.swapAd(placement, adHolder);
            if (previous != null) {
                previous.destroy();
            }
        }
        loadListener.itemReady();
    }

    @Override
    public void onInterstitialExpired() {
        // Fires from the holder's timeout an hour after loading: the entry leaves the shared
        // cache, the load listener hears itemExpired, and the holder is destroyed on the main
        // thread.
        adHolderCache.dequeueAd(placement);
        loadListener.itemExpired();
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cleanup();
            }
        });
    }

    @Override
    public void onAdClicked(Ad ad) {
        showListener.interstitialClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {}

    @Override
    public void onRewardedAdCompleted() {}

    @Override
    public void onRewardedAdServerFailed() {}

    @Override
    public void onRewardedAdServerSucceeded() {}

    @UiThread
    static final class InterstitialAdHolder implements TimeoutTask.TimeoutListener, InterstitialAdExtendedListener {
        private final InterstitialAd ad;
        private final TimeoutTask timeoutTask;
        private volatile FacebookListeners.InterstitialListener delegate;

        InterstitialAdHolder(Context context, String adPlacement, TimeoutTask timeoutTask,
                             FacebookListeners.InterstitialListener delegate) {
            ad = new InterstitialAd(context, adPlacement);
            this.timeoutTask = timeoutTask;
            this.delegate = delegate;
            // Registers with the timeout task so its expiry reaches onTimeout; the task is started
            // only once a load succeeds.
            this.timeoutTask.prependCallback(this);
        }

        void setDelegate(FacebookListeners.InterstitialListener delegate) {
            this.delegate = delegate;
        }

        void load() {
            InterstitialAd.InterstitialAdLoadConfigBuilder configBuilder = ad
                    .buildLoadAdConfig()
                    .withAdListener(this);
            ad.loadAd(configBuilder.build());
        }

        void loadWithBid(String bid) {
            InterstitialAd.InterstitialAdLoadConfigBuilder configBuilder = ad
                    .buildLoadAdConfig()
                    .withAdListener(this)
                    .withBid(bid);
            ad.loadAd(configBuilder.build());
        }

        boolean isReady() {
            return ad.isAdLoaded() && !ad.isAdInvalidated();
        }

        void show() {
            // Cancelling before showing keeps an ad that is on screen from being reported as
            // expired.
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
        public void onInterstitialDisplayed(Ad ad) {
            delegate.onInterstitialDisplayed(ad);
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            delegate.onInterstitialDismissed(ad);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            timeoutTask.cancel();
            delegate.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
            // Cancel then start restarts the one-hour window from this load, so a reload does not
            // leave an earlier timer counting.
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
        public void onRewardedAdCompleted() {
            delegate.onRewardedAdCompleted();
        }

        @Override
        public void onRewardedAdServerSucceeded() {
            delegate.onRewardedAdServerSucceeded();
        }

        @Override
        public void onRewardedAdServerFailed() {
            delegate.onRewardedAdServerFailed();
        }

        @Override
        public void onInterstitialActivityDestroyed() {
            delegate.onInterstitialActivityDestroyed();
        }

        @Override
        public void onTimeout(LineItem placement, TimeoutTask timeoutTask) {
            delegate.onInterstitialExpired();
        }
    }
}
