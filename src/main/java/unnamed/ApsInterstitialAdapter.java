/*
 * Shows an APS interstitial from a bid the middleware has already won. fetch takes the bid out of
 * ApsPluginRegistry.middlewareState and reports ready or no fill. show then runs on the main
 * thread, consumes the bid and renders it in a DTBAdInterstitial. The SDK's listener callbacks
 * drive the interstitial listener from there: a load triggers the show request and the actual
 * show, an open reports the start, and a close reports the dismissal.
 */
package unnamed;

import com.amazon.device.ads.DTBAdInterstitial;
import com.amazon.device.ads.DTBAdInterstitialListener;
import com.amazon.device.ads.DTBAdResponse;

/**
 * Interstitial adapter. Fetch takes the line item's bid from the middleware state; show renders
 * that bid in a DTBAdInterstitial and shows it once rendered.
 */
final class ApsInterstitialAdapter implements InterstitialNetworkAdapter, DTBAdInterstitialListener {
    static final InterstitialNetworkAdapter.InterstitialAdapterFactory factory = new InterstitialNetworkAdapter.InterstitialAdapterFactory() {
        @Override
        public InterstitialNetworkAdapter create(LineItem placement, SdkContext context) {
            return new ApsInterstitialAdapter(placement, context);
        }
    };

    private final LineItem placement;
    private final SdkContext context;
    /**
     * Taken by fetch, used up by show.
     */
    private volatile DTBAdResponse bid;
    private volatile InterstitialNetworkAdapter.InterstitialListener showListener;
    private DTBAdInterstitial interstitial;

    private ApsInterstitialAdapter(LineItem placement, SdkContext context) {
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
    public void show(InterstitialNetworkAdapter.InterstitialListener listener) {
        // Kept in a field because the posted task and every SDK callback report through it.
        showListener = listener;
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DTBAdResponse response = bid;
                // Clearing the bid makes a repeated show fail with -888 instead of rendering the
                // same bid twice.
                bid = null;
                if (response == null) {
                    showListener.interstitialShowFailed(
                            -888,
                            "APS interstitial has no bid for " + placement.toString());
                    return;
                }
                interstitial = new DTBAdInterstitial(
                        context.contextReference.getAppContext(),
                        ApsInterstitialAdapter.this);
                // This adapter was passed as the listener, so the render's outcome arrives through
                // its callbacks below.
                interstitial.fetchAd(response);
            }
        });
    }

    @Override
    public void onAdLoaded() {
        // Like the Facebook adapter, the show is requested right before the SDK shows.
        showListener.interstitialShowRequested();
        interstitial.show();
    }

    @Override
    public void onAdFailed() {
        // Reports code 100 for any render or show failure, unlike -888, which marks a missing bid.
        showListener.interstitialShowFailed(100, "APS interstitial failed to show for " + placement.toString());
    }

    @Override
    public void onAdOpen() {
        showListener.interstitialShowStarted();
    }

    @Override
    public void onAdClicked() {
        showListener.interstitialClicked();
    }

    @Override
    public void onAdClosed() {
        showListener.interstitialDismissed();
    }
}
