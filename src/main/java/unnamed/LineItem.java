package unnamed;

import by.saygames.med.AdType;

/**
 * One entry of a waterfall: a network's placement for an ad type. An RTB line item also carries
 * the bid markup (adm) that won its auction.
 */
public final class LineItem {
    private final String id;
    private final Network network;
    private final AdType adType;
    private final String placementId;
    private final String adm;

    public LineItem(String id, Network network, AdType adType, String placementId) {
        this(id, network, adType, placementId, null);
    }

    public LineItem(String id, Network network, AdType adType, String placementId, String adm) {
        this.id = id;
        this.network = network;
        this.adType = adType;
        this.placementId = placementId;
        this.adm = adm;
    }

    public String getId() {
        return id;
    }

    public Network getNetwork() {
        return network;
    }

    public AdType getAdType() {
        return adType;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * The bid markup; null for a line item that is not RTB.
     */
    public String getAdm() {
        return adm;
    }

    public boolean isRtbLineItem() {
        return adm != null;
    }

    @Override
    public String toString() {
        return String.format("LineItem{id=%s, network=%s, adType=%s, placementId=%s, rtb=%b}",
                id, network, adType, placementId, isRtbLineItem());
    }
}
