package unnamed;

import com.amazon.device.ads.DTBAdResponse;

import java.util.HashMap;
import java.util.HashSet;

/**
 * The APS bids by line item id, shared by the middleware that requests them and the adapters that
 * take them. At most one request per line item is pending at a time.
 */
final class MiddlewareState {
    private final HashMap<String, DTBAdResponse> bids = new HashMap<>();
    private final HashSet<String> pending = new HashSet<>();

    synchronized boolean hasBid(String lineItemId) {
        return bids.containsKey(lineItemId);
    }

    /**
     * Marks a request as pending; false when one is pending already.
     */
    synchronized boolean startRequest(String lineItemId) {
        return pending.add(lineItemId);
    }

    /**
     * Ends the pending request; a non-null bid replaces the line item's stored one.
     */
    synchronized void finishRequest(String lineItemId, DTBAdResponse bid) {
        pending.remove(lineItemId);
        if (bid != null) {
            bids.put(lineItemId, bid);
        }
    }

    /**
     * Removes and returns the line item's bid, or null; each bid is taken once.
     */
    synchronized DTBAdResponse takeBid(String lineItemId) {
        return bids.remove(lineItemId);
    }
}
