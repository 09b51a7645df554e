/*
 * Shows an APS banner from a bid the middleware has already won. fetch takes the line item's bid
 * out of ApsPluginRegistry.middlewareState and reports ready or no fill. show then runs on the
 * main thread: it consumes the bid, renders it in a DTBAdView and, once the view has loaded,
 * passes it to the showParams container. The DTBAdView listener callbacks are forwarded to the
 * banner listener that show received.
 */
package unnamed;

import android.view.View;

import com.amazon.device.ads.DTBAdBannerListener;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdView;

/**
 * Banner adapter. Fetch takes the line item's bid from the middleware state; show renders that bid
 * in a DTBAdView and puts the view into the showParams' container.
 */
final class ApsBannerAdapter implements BannerNetworkAdapter, DTBAdBannerListener, ShowParams.Listener {
    static final BannerNetworkAdapter.BannerAdapterFactory factory = new BannerNetworkAdapter.BannerAdapterFactory() {
        @Override
        public BannerNetworkAdapter create(LineItem placement, SdkContext context) {
            return new ApsBannerAdapter(placement, context);
        }
    };

    private final LineItem placement;
    private final SdkContext context;
    /**
     * Taken by fetch, used up by show.
     */
    private volatile DTBAdResponse bid;
    private volatile BannerNetworkAdapter.BannerListener bannerListener;
    private ShowParams showParams;
    private DTBAdView adView;

    private ApsBannerAdapter(LineItem placement, SdkContext context) {
        this.placement = placement;
        this.context = context;
    }

    @Override
    public void fetch(ItemListener listener) {
        bid = ApsPluginRegistry.middlewareState.takeBid(placement.getId());
        if (bid == null) {
            listener.itemNoFill();
        } else {
            listener.itemReady();
        }
    }

    @Override
    public void show(final ShowParams showParams, BannerNetworkAdapter.BannerListener bannerListener) {
        // Stored before posting because the posted task and the later SDK callbacks read the
        // field, not the parameter.
        this.bannerListener = bannerListener;
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DTBAdResponse response = bid;
                // Clearing the bid makes a second show fail with -888 instead of rendering the
                // same bid again.
                bid = null;
                if (response == null) {
                    ApsBannerAdapter.this.bannerListener.bannerShowFailed(
                            -888,
                            "APS banner has no bid for " + placement.toString());
                    return;
                }
                // Set before the view is created, because onAdLoaded reads it.
                ApsBannerAdapter.this.showParams = showParams;
                adView = new DTBAdView(context.contextReference.getAppContext(), ApsBannerAdapter.this);
                adView.fetchAd(response);
            }
        });
    }

    @Override
    public void onAdLoaded(View view) {
        // Passes this adapter as the ShowParams listener, so onShown reports the view's width and
        // height.
        showParams.showAd(view, ShowParams.Type.BannerDefault, this);
    }

    @Override
    public void onAdFailed(View view) {
        bannerListener.bannerShowFailed(100, "APS banner failed to render for " + placement.toString());
    }

    @Override
    public void onAdClicked(View view) {
        bannerListener.bannerClicked();
    }

    @Override
    public void onShown(View view) {
        bannerListener.bannerShown(view.getWidth(), view.getHeight());
    }

    @Override
    public void destroy() {
        adView.destroy();
    }
}
