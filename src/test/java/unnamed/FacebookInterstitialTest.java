/*
 * Tests run Facebook interstitial line items through InterstitialAdapterItem, and a Caller records
 * each line item's events as one comma-joined string per id. Each test fetches an item and may
 * show it. It then advances time with Caller.idle or Caller.idleFor, pauses and resumes the app
 * through the Caller, and asserts the exact event sequence. Static switches on InterstitialAd can
 * stop a show from starting, stop it from ending, or destroy its activity after the dismissal.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import by.saygames.med.AdType;

import com.facebook.ads.InterstitialAd;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Interstitial line items and their ShowGuard, and the Facebook cache, RTB bids and expiry. */
@RunWith(RobolectricTestRunner.class)
public class FacebookInterstitialTest {
    /**
     * JUnit 4 builds a new instance for each test method, so each test gets a fresh Caller. Each
     * test also uses its own line item id.
     */
    private final Caller c = Caller.initialized();

    /**
     * The InterstitialAd switches are static fields, so a test that turns one off would carry that
     * into the next test without this reset.
     */
    @After
    public void resetHooks() {
        InterstitialAd.showStarts = true;
        InterstitialAd.showEnds = true;
        InterstitialAd.activityDestroyedAfterDismiss = false;
        c.resume();
    }

    /**
     * Builds the item, starts its fetch, then lets queued work run. This way the load outcome is
     * already recorded when the caller asserts.
     */
    private InterstitialAdapterItem fetch(LineItem li) {
        InterstitialAdapterItem item = InterstitialAdapterItem.fromLineItem(li, c.ctx, c);
        item.fetch();
        Caller.idle();
        return item;
    }

    private InterstitialAdapterItem fetch(String id) {
        return fetch(new LineItem(id, Network.Facebook, AdType.Interstitial, "placement"));
    }

    @Test
    public void dismissalIsReportedOnceTheAppIsBackInTheForeground() {
        InterstitialAdapterItem item = fetch("fb-i");
        // A fetch alone reports only attempt and then ready.
        assertEquals("attempt, ready", c.eventsOf("fb-i"));
        assertTrue(item.canShowAd());

        // Shown while paused: the ad starts, but its dismissal is held back. The resume below
        // reports dismissed and consumed by itself, with no idle in between.
        c.pause();
        item.show();
        // canShowAd goes false at the moment show is called, before any queued work runs.
        assertFalse(item.canShowAd());
        Caller.idle();
        assertEquals("attempt, ready, requested, started", c.eventsOf("fb-i"));
        c.resume();
        assertEquals("attempt, ready, requested, started, dismissed, consumed", c.eventsOf("fb-i"));
    }

    @Test
    public void dismissalAndActivityDestroyedInTheForegroundEndTheShowOnce() {
        // The ad both dismisses and has its activity destroyed. Only one dismissed and one
        // consumed may appear, so the second ending must add nothing.
        InterstitialAd.activityDestroyedAfterDismiss = true;
        fetch("fb-i-both").show();
        Caller.idle();
        assertEquals("attempt, ready, requested, started, dismissed, consumed", c.eventsOf("fb-i-both"));
    }

    @Test
    public void dismissBeforeTheForegroundReturnSuppressesTheDismissal() {
        InterstitialAdapterItem item = fetch("fb-i-dismiss");
        c.pause();
        item.show();
        Caller.idle();
        // The app dismisses the item while the ad is showing in the background. After resume,
        // neither dismissed nor consumed is reported.
        item.dismiss();
        c.resume();
        Caller.idle();
        assertEquals("attempt, ready, requested, started", c.eventsOf("fb-i-dismiss"));
    }

    @Test
    public void showThatNeverStartsFailsAfter10Seconds() {
        InterstitialAd.showStarts = false;
        fetch("fb-i-stuck").show();
        // With showStarts false, no start ever comes. At 9999 ms nothing has failed yet; the
        // 10000th ms gives showFailed with code -903 and then consumed.
        Caller.idleFor(9999);
        assertEquals("attempt, ready, requested", c.eventsOf("fb-i-stuck"));
        Caller.idleFor(1);
        assertEquals("attempt, ready, requested, showFailed -903, consumed", c.eventsOf("fb-i-stuck"));
    }

    @Test
    public void showThatNeverEndsIsForceDismissed5SecondsAfterTheAppCameBack() {
        InterstitialAd.showEnds = false;
        fetch("fb-i-open").show();
        Caller.idle();
        // The 60 s spent paused do not count toward the forced end. The 5000 ms run only from
        // resume: at 4999 ms the last event is still started, and at 5000 ms dismissed and
        // consumed follow.
        c.pause();
        Caller.idleFor(60000);
        c.resume();
        Caller.idleFor(4999);
        assertEquals("attempt, ready, requested, started", c.eventsOf("fb-i-open"));
        Caller.idleFor(1);
        assertEquals("attempt, ready, requested, started, dismissed, consumed", c.eventsOf("fb-i-open"));
    }

    @Test
    public void secondFetchReusesTheCachedAdWhichExpiresAnHourAfterItsLoad() {
        // The first load happens at 0 ms, and the second fetch at 30 min reports ready again from
        // the cache. Expiry still counts from the first load: nothing at 60 min minus 1 ms, then a
        // single expired at exactly 60 min.
        fetch("fb-i-cache");
        Caller.idleFor(30 * 60000);
        fetch("fb-i-cache");
        assertEquals("attempt, ready, attempt, ready", c.eventsOf("fb-i-cache"));
        Caller.idleFor(30 * 60000 - 1);
        assertEquals("attempt, ready, attempt, ready", c.eventsOf("fb-i-cache"));
        Caller.idleFor(1);
        assertEquals("attempt, ready, attempt, ready, expired", c.eventsOf("fb-i-cache"));
    }

    @Test
    public void rtbLineItemLoadsWithItsBidAndAnEmptyBidIsNoFill() {
        // The fifth LineItem argument is the bid. A non-empty bid loads and shows like the plain
        // items above, while an empty string ends at noFill, with no ready.
        fetch(new LineItem("fb-i-rtb", Network.Facebook, AdType.Interstitial, "placement", "bid-markup")).show();
        Caller.idle();
        assertEquals("attempt, ready, requested, started, dismissed, consumed", c.eventsOf("fb-i-rtb"));
        fetch(new LineItem("fb-i-nobid", Network.Facebook, AdType.Interstitial, "placement", ""));
        assertEquals("attempt, noFill", c.eventsOf("fb-i-nobid"));
    }
}
