/*
 * Runs network init once for the whole class, using a Caller with no networks given and consent
 * that throws. It then checks the logged errors, an APS line item of the failed network, and the
 * first wrapper's RTB token.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import by.saygames.med.AdType;
import by.saygames.med.async.Result;
import by.saygames.med.plugins.RtbPluginNotInitializedException;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Network init with no init configs at all, and consent that throws, so both inits fail. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
    /**
     * Static, so both tests share the one init. An instance field would be rebuilt for each test.
     */
    private static Caller c;

    @Before
    public void initOnce() {
        // Whichever test runs first does the init; the later test reuses it.
        if (c != null) return;
        c = new Caller();
        c.throwOnConsent = true;
        c.ctx.initManager.initNetworks();
        Caller.idle();
    }

    @Test
    public void missingConfigIsLoggedOnlyForApsAndItsLineItemsEndAsNoFill() {
        // The collected logs serve as the failure message. APS must log error -100 and Facebook
        // must not.
        assertTrue(c.logs.toString(), c.logged("error APS -100 "));
        assertFalse(c.logs.toString(), c.logged("error Facebook -100 "));

        LineItem li = new LineItem("aps-no-init", Network.APS, AdType.Banner, "slot");
        // A banner of a network whose init failed reports attempt and then noFill, with no ready.
        BannerAdapterItem.fromLineItem(li, c.ctx, c).fetch();
        Caller.idle();
        assertEquals("attempt, noFill", c.eventsOf("aps-no-init"));
    }

    @Test
    public void tokenOfANetworkWhoseInitFailedIsRejected() {
        List<Exception> errors = new ArrayList<>();
        // The token request must fail through recover with exactly one
        // RtbPluginNotInitializedException.
        RtbAdapterWrapper.getList(c.ctx).get(0).getToken().then(new Continuation<Token, Void>() {
            @Override public Result<Void> map(Token token) { return empty(); }
            @Override public Result<Void> recover(Exception ex) { errors.add(ex); return empty(); }
        });
        Caller.idle();
        assertEquals(1, errors.size());
        assertTrue(errors.get(0) instanceof RtbPluginNotInitializedException);
    }
}
