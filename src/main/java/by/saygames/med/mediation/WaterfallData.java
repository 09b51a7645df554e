package by.saygames.med.mediation;

import by.saygames.med.AdType;

import java.util.ArrayList;

import unnamed.LineItem;

/**
 * One waterfall: its line items in order. The walk strategy is carried along, not read here.
 */
public final class WaterfallData {
    private final String id;
    private final AdType adType;
    private final ArrayList<LineItem> lineItems;
    private final String walkStrategy;

    public WaterfallData(String id, AdType adType, ArrayList<LineItem> lineItems, String walkStrategy) {
        this.id = id;
        this.adType = adType;
        this.lineItems = new ArrayList<>(lineItems);
        this.walkStrategy = walkStrategy;
    }

    public String getId() {
        return id;
    }

    public AdType getAdType() {
        return adType;
    }

    /**
     * Each call returns a new list; changing it does not change this waterfall.
     */
    public ArrayList<LineItem> copyLineItems() {
        return new ArrayList<>(lineItems);
    }

    public String getWalkStrategy() {
        return walkStrategy;
    }
}
