package unnamed;

import by.saygames.med.AdType;
import by.saygames.med.mediation.WaterfallData;

import com.amazon.device.ads.AdError;
import com.amazon.device.ads.DTBAdCallback;
import com.amazon.device.ads.DTBAdRequest;
import com.amazon.device.ads.DTBAdResponse;
import com.amazon.device.ads.DTBAdSize;

/**
 * APS middleware: a banner or interstitial waterfall keeps an APS line item only once APS has
 * bid for it. A line item without a bid is removed, and a bid is requested for a later waterfall;
 * each request is reported as RTB events.
 */
final class AdMiddleware implements WaterfallMiddleware.Factory {
    private static final int bannerWidth = 320;
    private static final int bannerHeight = 50;

    private final MiddlewareState state;

    AdMiddleware(MiddlewareState state) {
        this.state = state;
    }

    @Override
    public WaterfallMiddleware create(final SdkContext context, final AdEvents events) {
        return new WaterfallMiddleware() {
            @Override
            public void modifyWaterfall(WaterfallData data, WaterfallModifications modifications) {
                AdType adType = data.getAdType();
                // APS has no rewarded adapter; those waterfalls are left alone.
                if (adType != AdType.Banner && adType != AdType.Interstitial) {
                    return;
                }
                for (LineItem lineItem : data.copyLineItems()) {
                    if (lineItem.getNetwork() != Network.APS || state.hasBid(lineItem.getId())) {
                        continue;
                    }
                    modifications.removeLineItem(lineItem);
                    if (state.startRequest(lineItem.getId())) {
                        requestBid(context, events, lineItem, adType);
                    }
                }
            }
        };
    }

    /**
     * The attempt is reported at once; the result arrives on the main thread, where the bid is
     * stored before it is reported.
     */
    private void requestBid(SdkContext context, final AdEvents events, final LineItem lineItem, AdType adType) {
        final BidRequest bidRequest = new BidRequest(lineItem.getPlacementId(), Network.APS, adType, lineItem.getId());
        final DTBAdSize size = adType == AdType.Banner ?
                new DTBAdSize(bannerWidth, bannerHeight, lineItem.getPlacementId()) :
                new DTBAdSize.DTBInterstitialAdSize(lineItem.getPlacementId());
        events.emitRtbAttempt(bidRequest);
        context.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                DTBAdRequest request = new DTBAdRequest();
                request.setSizes(size);
                request.loadAd(new DTBAdCallback() {
                    @Override
                    public void onSuccess(DTBAdResponse response) {
                        state.finishRequest(lineItem.getId(), response);
                        events.emitRtbReady(bidRequest, response.getCpm());
                    }

                    @Override
                    public void onFailure(AdError adError) {
                        state.finishRequest(lineItem.getId(), null);
                        if (adError.getCode() == AdError.ErrorCode.NO_FILL) {
                            events.emitRtbNoFill(bidRequest);
                        } else {
                            events.emitRtbError(bidRequest, 100, "APS error " + adError.getCode() + ": " + adError.getMessage());
                        }
                    }
                });
            }
        });
    }
}
