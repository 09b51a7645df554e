/*
 * Loads and shows Facebook banners for one line item. Loaded views are parked in a static cache
 * keyed by placement, so a banner fetched by one adapter instance can be shown by another. fetch
 * either reports ready from the cache or builds and loads a view on the main thread, and a
 * successful load swaps that view into the cache. show takes a view out of the cache on the main
 * thread, points its callbacks at itself and hands the view to the host's show parameters.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import by.saygames.med.AdType;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

final class FacebookBannerAdapter implements BannerNetworkAdapter, AdListener, ShowParams.Listener {
    static final BannerNetworkAdapter.BannerAdapterFactory factory = new BannerNetworkAdapter.BannerAdapterFactory() {
        @Override
        public BannerNetworkAdapter create(LineItem placement, SdkContext context) {
            return new FacebookBannerAdapter(placement, context);
        }
    };

    /**
     * Shared by every adapter instance; each successful load swaps its view in for the placement
     * and destroys whichever view it displaced.
     */
    private static final AdCache<BannerAdView> bannerCache = new AdCache<>();

    private final LineItem placement;
    private final SdkContext context;
    private volatile ItemListener loadListener;
    private volatile BannerNetworkAdapter.BannerListener bannerListener;
    /**
     * fetch sets this to the view being loaded, and show replaces it with the view taken from the
     * cache, so destroy releases whichever one this instance last held.
     */
    private BannerAdView adView;

    private FacebookBannerAdapter(LineItem placement, SdkContext context) {
        this.placement = placement;
        this.context = context;
    }

    @Override
    public void fetch(ItemListener listener) {
        loadListener = listener;
        // A cached banner skips the load: the listener hears itemReady at once and adView stays
        // unset for this instance.
        if (bannerCache.hasAd(placement)) {
            loadListener.itemReady();
            return;
        }
        final String placementId = placement.getPlacementId();
        final String adPlacement = TestModeSettings.isNetworkInTestMode(Network.Facebook) ?
                TestModeSettings.getFacebookPlacementPrefix(AdType.Banner) + placementId : placementId;
        // The view is created and loaded on the main thread; its callbacks come back to this
        // adapter through the wrapper's delegate.
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                adView = new BannerAdView(
                        context.contextReference.getAppContext(),
                        adPlacement,
                        AdSize.BANNER_HEIGHT_50,
                        FacebookBannerAdapter.this);
                adView.load();
            }
        });
    }

    @Override
    public void show(final ShowParams showParams, BannerNetworkAdapter.BannerListener bannerListener) {
        this.bannerListener = bannerListener;
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Dequeuing here rather than in fetch means the view shown is whatever is cached
                // at show time, which another instance may have loaded.
                FacebookBannerAdapter.this.adView = bannerCache.dequeueAd(placement);
                // A missing or invalidated view is reported with code -888 and a message that says
                // which of the two it was.
                if (FacebookBannerAdapter.this.adView == null ||
                        FacebookBannerAdapter.this.adView.getAdView().isAdInvalidated()) {
                    FacebookBannerAdapter.this.bannerListener.bannerShowFailed(
                            -888,
                            String.format(
                                "Facebook Banner is %s",
                                (FacebookBannerAdapter.this.adView == null) ? "null" : "invalidated"));
                } else {
                    // Repointing the delegate sends clicks from a view loaded elsewhere to this
                    // instance's banner listener.
                    FacebookBannerAdapter.this.adView.setDelegate(FacebookBannerAdapter.this);
                    showParams.showAd(
                            FacebookBannerAdapter.this.adView.getAdView(),
                            ShowParams.Type.BannerDefault,
                            FacebookBannerAdapter.this);
                }
            }
        });
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        if (FacebookPluginRegistry.isNoFill(adError)) {
            loadListener.itemNoFill();
        } else {
            loadListener.itemFailed(FacebookPluginRegistry.toErrorCode(adError), FacebookPluginRegistry.toErrorMessage(adError));
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The freshly loaded view goes into the shared cache, and any view it displaces for the
        // same placement is destroyed so it is not left holding resources.
        BannerAdView previous = bannerCache.swapAd(placement, adView);
        if (previous != null) {
            previous.destroy();
        }
        loadListener.itemReady();
    }

    @Override
    public void onAdClicked(Ad ad) {
        bannerListener.bannerClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }

    @Override
    public void onShown(View view) {
        bannerListener.bannerShown(view.getWidth(), view.getHeight());
    }

    @Override
    public void destroy() {
        // No view is held after a fetch that hit the cache or a show that found no banner.
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Wraps a Facebook view with a replaceable listener, so the adapter that shows a cached view
     * can take over the callbacks from the one that loaded it.
     */
    static class BannerAdView implements AdListener {
        private final AdView adView;
        private volatile AdListener delegate;

        BannerAdView(Context context, String adPlacement, AdSize adSize, AdListener delegate) {
            adView = new AdView(context, adPlacement, adSize);
            this.delegate = delegate;
        }

        void setDelegate(AdListener delegate) {
           this.delegate = delegate;
        }

        void load() {
            AdView.AdViewLoadConfigBuilder configBuilder = adView
                    .buildLoadAdConfig()
                    .withAdListener(this);
            adView.loadAd(configBuilder.build());
        }

        void destroy() {
            adView.destroy();
        }

        AdView getAdView() {
            return adView;
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            delegate.onError(ad, adError);
        }

        @Override
        public void onAdLoaded(Ad ad) {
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
    }
}
