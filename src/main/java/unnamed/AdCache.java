/*
 * Thread-safe store of at most one ad per key: each line item's id is a key, and the shared
 * variants all use one fixed key. Every public method is synchronized, so the private helpers run
 * under that lock and the HashMap needs no other guard.
 */
package unnamed;

import androidx.annotation.Nullable;

import java.util.HashMap;

final public class AdCache<AdType> {
    private final HashMap<String, AdType> ads = new HashMap<>();

    @Nullable public synchronized AdType swapAd(LineItem lineItem, AdType ad) {
        return putAd(lineItem.getId(), ad, lineItem);
    }
    @Nullable public synchronized AdType swapSharedAd(LineItem lineItem, AdType ad) {
        return putAd("", ad, lineItem);
    }

    public synchronized boolean hasAd(LineItem lineItem) {
        return peekAd(lineItem.getId()) != null;
    }
    public synchronized boolean hasSharedAd() {
        return peekAd("") != null;
    }

    @Nullable public synchronized AdType tryGetAd(LineItem lineItem) {
        return peekAd(lineItem.getId());
    }
    @Nullable public synchronized AdType tryGetSharedAd() {
        return peekAd("");
    }

    @Nullable public synchronized AdType dequeueAd(LineItem lineItem) {
        return removeAd(lineItem.getId());
    }
    @Nullable public synchronized AdType dequeueSharedAd() {
        return removeAd("");
    }

    @Nullable private AdType peekAd(String id) {
        return ads.get(id);
    }
    @Nullable private AdType removeAd(String id) {
        AdType ad = ads.get(id);
        if (ad == null) return null;
        ads.remove(id);
        return ad;
    }
    /**
     * Returns the ad this put displaced, or null when there was none or the same instance was
     * stored again. For example, swapping B over A returns A, while swapping A over A returns
     * null.
     */
    @Nullable private AdType putAd(String id, AdType ad, LineItem li) {
        AdType oldAd = ads.get(id);
        ads.put(id, ad);
        return oldAd == ad ? null : oldAd;
    }
}
