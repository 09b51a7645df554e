/*
 * Runs Facebook banner line items through BannerAdapterItem on the shared initialized Caller. It
 * checks the recorded event sequences for fetch, show and click, and the reported banner size
 * against the shown view. It also covers showing a new banner after a second show of the first
 * found none, the no-fill and test-mode outcomes of an empty placement, a fetch timeout on a
 * context whose networks were never initialized, a show with nothing loaded, and advertiser ID
 * collection following consent.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import by.saygames.med.AdType;

import com.facebook.FacebookSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Banner line items through the Facebook plug-in, and its consent and test mode. */
@RunWith(RobolectricTestRunner.class)
public class FacebookBannerTest {
    private final Caller c = Caller.initialized();

    /**
     * Idles after the fetch so that the load outcome is recorded before the item is returned.
     */
    private BannerAdapterItem fetch(String id, String placement) {
        BannerAdapterItem item = BannerAdapterItem.fromLineItem(
                new LineItem(id, Network.Facebook, AdType.Banner, placement), c.ctx, c);
        item.fetch();
        Caller.idle();
        return item;
    }

    @Test
    public void bannerLoadsShowsWithItsSizeAndReportsClicks() {
        BannerAdapterItem item = fetch("fb-b", "placement");
        assertEquals("attempt, ready", c.eventsOf("fb-b"));

        FrameLayout container = Caller.container();
        item.show(new ShowParams(container));
        Caller.idle();
        View shown = container.getChildAt(0);
        assertEquals("attempt, ready, requested, started", c.eventsOf("fb-b"));
        assertTrue(shown.getHeight() > 0);
        assertEquals(shown.getWidth() + "x" + shown.getHeight(),
                item.getBannerSize().getWidth() + "x" + item.getBannerSize().getHeight());

        shown.performClick();
        Caller.idle();
        assertEquals("attempt, ready, requested, started, click", c.eventsOf("fb-b"));
    }

    @Test
    public void bannerReplacingOneWhoseSecondShowFoundNoneIsShown() {
        ShowParams params = new ShowParams(Caller.container());
        BannerAdapterItem first = fetch("fb-b-first", "placement");
        first.show(params);
        Caller.idle();
        // A second show of the same item, after its banner went to the first show.
        first.show(params); // its banner was taken by the first show
        Caller.idle();
        fetch("fb-b-next", "placement").show(params);
        Caller.idle();
        assertEquals("attempt, ready, requested, started", c.eventsOf("fb-b-next"));
    }

    @Test
    public void emptyPlacementEndsAsNoFillUnlessInTestMode() {
        fetch("fb-empty", "");
        assertEquals("attempt, noFill", c.eventsOf("fb-empty"));
        try {
            // Test mode is set through a static call, so the finally block turns it off again to
            // keep it from reaching other tests.
            TestModeSettings.setNetworkInTestMode(Network.Facebook, true);
            fetch("fb-test", "");
            assertEquals("attempt, ready", c.eventsOf("fb-test"));
        } finally {
            TestModeSettings.setNetworkInTestMode(Network.Facebook, false);
        }
    }

    @Test
    public void fetchThatNeverAnswersFailsWithCode9After10Seconds() {
        // Uses the same deps and config, but initNetworks is never called on this context, so the
        // fetch gets no answer. Nothing is reported at 9999 ms and error 9 arrives at 10000 ms.
        PluginContext neverInitialized = new PluginContext(c.ctx.pluginDeps, c.ctx.config);
        BannerAdapterItem.fromLineItem(new LineItem("fb-slow", Network.Facebook, AdType.Banner, "p"),
                neverInitialized, c).fetch();
        Caller.idleFor(9999);
        assertEquals("attempt", c.eventsOf("fb-slow"));
        Caller.idleFor(1);
        assertEquals("attempt, error 9", c.eventsOf("fb-slow"));
    }

    @Test
    public void showWithoutALoadedAdFailsAndConsumesTheItem() {
        BannerAdapterItem.fromLineItem(new LineItem("fb-none", Network.Facebook, AdType.Banner, "p"), c.ctx, c)
                .show(new ShowParams(Caller.container()));
        Caller.idle();
        // No fetch was made, so there is no attempt or ready; the show fails with -888 and the
        // item is consumed.
        assertEquals("showFailed -888, consumed", c.eventsOf("fb-none"));
    }

    @Test
    public void advertiserIdCollectionFollowsConsent() {
        // Starts false because the shared Caller's canCollect defaults to false; once it is set
        // true, a fetch turns collection on, and canCollect stays true for later users of the
        // Caller.
        assertFalse(FacebookSdk.getAdvertiserIDCollectionEnabled());
        c.canCollect = true;
        fetch("fb-consent", "p");
        assertTrue(FacebookSdk.getAdvertiserIDCollectionEnabled());
    }
}
