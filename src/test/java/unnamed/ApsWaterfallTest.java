/*
 * Checks how WaterfallMiddlewareManager treats APS line items, using the shared initialized
 * Caller. Before its bid arrives, an APS item is left out of a returned copy of the waterfall
 * while a bid request goes out; once the looper delivers the bid, the item passes through. The
 * tests also check that an uninitialized manager logs error -900 and returns the data as it is.
 * APS banner and interstitial items fetched after their bids show and report their events, while
 * an APS item with no bid ends in noFill.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.FrameLayout;

import by.saygames.med.AdType;
import by.saygames.med.mediation.WaterfallData;

import com.amazon.device.ads.AdRegistration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The waterfall middleware and the APS plug-in. */
@RunWith(RobolectricTestRunner.class)
public class ApsWaterfallTest {
    /**
     * Every test shares one Caller, so all events land in the same list. Each test uses its own
     * line item ids, which eventsOf filters by.
     */
    private final Caller c = Caller.initialized();
    private final WaterfallMiddlewareManager manager = new WaterfallMiddlewareManager(c.ctx);

    @Before
    public void initManager() {
        manager.init(c);
    }

    private static WaterfallData waterfall(AdType type, LineItem... items) {
        return new WaterfallData("w", type, new ArrayList<>(Arrays.asList(items)), "ordered");
    }

    private static List<String> ids(WaterfallData data) {
        List<String> ids = new ArrayList<>();
        for (LineItem li : data.copyLineItems()) ids.add(li.getId());
        return ids;
    }

    @Test
    public void waterfallBeforeInitIsLoggedAndLeftAlone() {
        WaterfallData data = waterfall(AdType.Banner, new LineItem("aps-early", Network.APS, AdType.Banner, "slot"));
        // A fresh manager on which init was never called.
        assertSame(data, new WaterfallMiddlewareManager(c.ctx).modifyWaterfall(data));
        assertTrue(c.logs.toString(), c.logged("error -900 "));
    }

    @Test
    public void apsItemIsDroppedUntilItsBidHasCome() {
        WaterfallData data = waterfall(AdType.Banner,
                new LineItem("aps-w", Network.APS, AdType.Banner, "slot-w"),
                new LineItem("fb-w", Network.Facebook, AdType.Banner, "placement"));
        WaterfallData first = manager.modifyWaterfall(data);
        // modifyWaterfall returns a new WaterfallData and leaves the one passed in with both
        // items.
        assertNotSame(data, first);
        assertEquals("[fb-w]", ids(first).toString());
        assertEquals("[aps-w, fb-w]", ids(data).toString());
        assertEquals("w Banner ordered", first.getId() + " " + first.getAdType() + " " + first.getWalkStrategy());
        Caller.idle();
        // The RTB events appear under the line item's id because Caller keys them by the request's
        // line items; the bid comes back at cpm 150.
        assertEquals("rtbAttempt slot-w APS Banner, rtbReady 150 slot-w APS Banner", c.eventsOf("aps-w"));

        // With the bid in, the same data now keeps both items in their original order.
        assertEquals("[aps-w, fb-w]", ids(manager.modifyWaterfall(data)).toString());
    }

    @Test
    public void apsBannerAndInterstitialShowTheirBids() {
        assertEquals("test-app-key", AdRegistration.getAppKey());
        LineItem banner = new LineItem("aps-b", Network.APS, AdType.Banner, "slot-b");
        LineItem inter = new LineItem("aps-i", Network.APS, AdType.Interstitial, "slot-i");
        manager.modifyWaterfall(waterfall(AdType.Banner, banner));
        manager.modifyWaterfall(waterfall(AdType.Interstitial, inter));
        Caller.idle();

        BannerAdapterItem bannerItem = BannerAdapterItem.fromLineItem(banner, c.ctx, c);
        bannerItem.fetch();
        FrameLayout container = Caller.container();
        bannerItem.show(new ShowParams(container));
        InterstitialAdapterItem interItem = InterstitialAdapterItem.fromLineItem(inter, c.ctx, c);
        interItem.fetch();
        interItem.show();
        Caller.idle();
        assertEquals("rtbAttempt slot-b APS Banner, rtbReady 150 slot-b APS Banner, attempt, ready, requested, started",
                c.eventsOf("aps-b"));
        assertEquals(container.getChildAt(0).getWidth() + "x" + container.getChildAt(0).getHeight(),
                bannerItem.getBannerSize().getWidth() + "x" + bannerItem.getBannerSize().getHeight());
        assertTrue(bannerItem.getBannerSize().getHeight() > 0);
        // The interstitial's show runs to dismissal within the idle, and the item ends consumed.
        assertEquals("rtbAttempt slot-i APS Interstitial, rtbReady 150 slot-i APS Interstitial, "
                + "attempt, ready, requested, started, dismissed, consumed", c.eventsOf("aps-i"));

        // This item never went through modifyWaterfall, so no bid request exists: there are no rtb
        // events, and the fetch ends in noFill.
        BannerAdapterItem.fromLineItem(new LineItem("aps-nobid", Network.APS, AdType.Banner, "slot-n"), c.ctx, c).fetch();
        Caller.idle();
        assertEquals("attempt, noFill", c.eventsOf("aps-nobid"));
    }
}
