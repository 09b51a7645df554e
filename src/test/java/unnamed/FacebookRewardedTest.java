/*
 * Tests rewarded Facebook line items through RewardedItem, and the bidder token that the first
 * RtbAdapterWrapper delivers, against the event strings a per-test Caller records.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import by.saygames.med.AdType;
import by.saygames.med.async.Result;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rewarded line items and the bidder token. */
@RunWith(RobolectricTestRunner.class)
public class FacebookRewardedTest {
    private final Caller c = Caller.initialized();

    private RewardedItem item(String id) {
        return RewardedItem.fromLineItem(new LineItem(id, Network.Facebook, AdType.Rewarded, "placement"), c.ctx, c);
    }

    @Test
    public void rewardedShowRewardsOnceAndIsDismissed() {
        RewardedItem item = item("fb-r");
        item.fetch();
        Caller.idle();
        assertTrue(item.canShowAd());
        item.show();
        Caller.idle();
        // rewarded comes once, between started and dismissed.
        assertEquals("attempt, ready, requested, started, rewarded, dismissed, consumed", c.eventsOf("fb-r"));
    }

    @Test
    public void rewardedShowWithoutALoadedAdFails() {
        item("fb-r-none").show();
        Caller.idle();
        // A show with no fetch before it fails with code -888, still reports consumed, and logs no
        // attempt.
        assertEquals("showFailed -888, consumed", c.eventsOf("fb-r-none"));
    }

    @Test
    public void bidderTokenIsFacebooksJsonToken() throws InterruptedException {
        // The test relies on Facebook being the first wrapper in the list.
        RtbAdapterWrapper wrapper = RtbAdapterWrapper.getList(c.ctx).get(0);
        assertEquals(Network.Facebook, wrapper.getNetwork());
        List<String> tokens = new ArrayList<>();
        wrapper.getToken().then(new Continuation<Token, Void>() {
            @Override public Result<Void> map(Token token) {
                // The token is a JSON object; its facebookBidderToken member is read as a string.
                tokens.add(token.getJsonToken().get("facebookBidderToken").getAsString());
                return empty();
            }
        });
        // The token is read on a thread of its own and delivered through the main looper.
        for (int i = 0; i < 500 && tokens.isEmpty(); i++) {
            // Up to 500 rounds of a 10 ms sleep, about 5 s in all. Each round runs the queued main
            // looper work, and the loop stops once the token is in.
            Thread.sleep(10);
            Caller.idle();
        }
        // The printed list holds one element, so exactly one token was delivered.
        assertEquals("[stand-in-bidder-token]", tokens.toString());
    }
}
