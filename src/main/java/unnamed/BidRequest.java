/*
 * Holds one bid request: a placement id, a bidding network, an ad type and an ordered list of
 * line-item ids. The list is copied on construction and again on every getLineItems call, so
 * callers never share it. withNewLineItem builds a new request instead of changing this one.
 */
package unnamed;

import by.saygames.med.AdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class BidRequest {
    private final String placementId;
    private final Network biddingNetwork;
    private final AdType adType;
    private final ArrayList<String> lineItems;

    public BidRequest(String placementId, Network biddingNetwork, AdType adType, List<String> lineItems) {
        this.placementId = placementId;
        this.biddingNetwork = biddingNetwork;
        this.adType = adType;
        this.lineItems = new ArrayList<>(lineItems);
    }

    public BidRequest(String placementId, Network biddingNetwork, AdType adType, String lineItem) {
        this(placementId, biddingNetwork, adType, Collections.singletonList(lineItem));
    }

    public String getPlacementId() {
        return placementId;
    }

    public ArrayList<String> getLineItems() {
        return new ArrayList<>(lineItems);
    }

    public Network getNetwork() {
        return biddingNetwork;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * For example, a request for ["a"] given "b" returns a new request for ["a", "b"], while the
     * original still holds ["a"].
     */
    public BidRequest withNewLineItem(String lineItem) {
        ArrayList<String> lineItems = getLineItems();
        lineItems.add(lineItem);
        return new BidRequest(placementId, biddingNetwork, adType, lineItems);
    }
}
