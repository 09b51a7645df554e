package unnamed;

import java.util.ArrayList;

/**
 * The changes that the middlewares ask for, applied together to a copy of the line items.
 */
public final class WaterfallModifications {
    private final ArrayList<LineItem> removed = new ArrayList<>();

    public synchronized void removeLineItem(LineItem lineItem) {
        removed.add(lineItem);
    }

    public synchronized boolean isEmpty() {
        return removed.isEmpty();
    }

    public synchronized void apply(ArrayList<LineItem> lineItems, EventLogger log, SdkContext deps) {
        for (LineItem lineItem : removed) {
            if (lineItems.remove(lineItem)) {
                log.logEvent(lineItem, "WaterfallModifications: removed from the waterfall");
            }
        }
    }
}
