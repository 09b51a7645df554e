/*
 * Robolectric tests that drive the ad manager's interstitial, banner, rewarded video and onDestroy
 * paths through its public calls. Each test checks the statuses recorded on each ADParam and the
 * views left in the content layout. Between calls the tests idle the looper, or idle it for a
 * given time, so that delayed load results and closes are delivered before the assertions.
 */
package com.norneVio.ADAgents;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;

import com.anythink.banner.api.ATBannerView;
import com.norneVio.ADParam;
import com.norneVio.utils.AdUtils;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.RewardVideoAd;

/** Interstitial, banner, rewarded video and onDestroy. */
public class TopOnAdsTest extends TopOnTestBase {

    @Before
    public void init() {
        initManager();
    }

    @Test
    public void interstitialLoadsAfterPollRebindsOpensAndCloses() {
        ADParam first = new ADParam(1, "inter");
        manager.loadIntersitial(activity, "inter", first);
        // A plain idle delivers nothing; the LoadSuccess below appears only after idleFor(1000),
        // so the load result waits on a delay.
        idle();
        assertEquals(Collections.emptyList(), first.getStatuses());
        idleFor(1000);
        assertEquals(asList("LoadSuccess"), first.getStatuses());

        ADParam second = new ADParam(2, "inter");
        manager.loadIntersitial(activity, "inter", second);
        // No idling before this check: the ad loaded for the first param is already ready, so the
        // second load reports LoadSuccess at once.
        assertEquals(asList("LoadSuccess"), second.getStatuses());
        manager.openIntersitial(activity, second);
        idle();
        assertEquals(asList("LoadSuccess", "OpenSuccess", "Closed"), second.getStatuses());

        manager.openIntersitial(activity, second); // the closed ad is gone
        // Index 3 is the fourth status, recorded after the three from the first open.
        assertEquals("OpenFail", second.getStatuses().get(3));
    }

    @Test
    public void interstitialFailuresAndLoadQueuedWhileOpen() {
        ADParam early = new ADParam(1, "inter");
        // Opening before any load fails at once, with no idling needed.
        manager.openIntersitial(activity, early);
        assertEquals(asList("OpenFail"), early.getStatuses());
        ADParam empty = new ADParam(2, "");
        // An empty code still gets a result only after the delay, and that result is LoadFail.
        manager.loadIntersitial(activity, "", empty);
        idleFor(1000);
        assertEquals(asList("LoadFail"), empty.getStatuses());

        ADParam shown = new ADParam(3, "inter");
        manager.loadIntersitial(activity, "inter", shown);
        idleFor(1000);
        manager.openIntersitial(activity, shown);
        ADParam queued = new ADParam(4, "inter");
        manager.loadIntersitial(activity, "inter", queued);
        // A load made while an ad is open records nothing until that ad closes.
        assertEquals(Collections.emptyList(), queued.getStatuses());
        idle();
        assertEquals(asList("LoadSuccess", "OpenSuccess", "Closed"), shown.getStatuses());
        idleFor(1000); // the close starts a new load for the queued param
        assertEquals(asList("LoadSuccess"), queued.getStatuses());
    }

    private ViewGroup openBanner(ADParam param) {
        manager.openBanner(activity, param);
        // The banner layout is taken as the content view's last child; its first child must be the
        // banner view itself.
        ViewGroup layout = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        assertTrue(layout.getChildAt(0) instanceof ATBannerView);
        return layout;
    }

    @Test
    public void bannerShowsClicksHidesAndComesBack() {
        ADParam param = new ADParam(1, "banner");
        manager.loadBanner(activity, param);
        ViewGroup layout = openBanner(param);
        idleFor(100);
        ATBannerView banner = (ATBannerView) layout.getChildAt(0);
        // The banner's height must equal 56 dp converted to pixels by AdUtils.dip2px for this
        // activity.
        assertEquals(AdUtils.dip2px(activity, 56), banner.getHeight());
        banner.getChildAt(0).performClick();
        // Two LoadSuccess entries are expected before OpenSuccess; Clicked comes from clicking the
        // banner's first child.
        assertEquals(asList("LoadSuccess", "LoadSuccess", "OpenSuccess", "Clicked"), param.getStatuses());

        manager.closeBanner(param);
        // Closing hides the layout with GONE rather than removing it.
        assertEquals(View.GONE, layout.getVisibility());
        idleFor(30000); // an auto refresh does not bring back a closed banner
        assertEquals(View.GONE, layout.getVisibility());

        ADParam again = new ADParam(2, "banner");
        manager.openBanner(activity, again);
        // Reopening with a new param reports only OpenSuccess, because the hidden layout and its
        // banner are reused.
        assertEquals(asList("OpenSuccess"), again.getStatuses());
        assertEquals(View.VISIBLE, layout.getVisibility());
        idleFor(30000);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // assertSame shows that no second layout was added; the first one was made visible again.
        assertSame(layout, content.getChildAt(0));
    }

    @Test
    public void failedBannerIsRemovedAndTheNextOpenBuildsANewOne() {
        ADParam empty = new ADParam(1, "");
        openBanner(empty);
        idle();
        // With an empty code the asserted order is LoadSuccess, then LoadFail, then OpenFail, and
        // the layout is removed from content.
        assertEquals(asList("LoadSuccess", "LoadFail", "OpenFail"), empty.getStatuses());
        assertEquals(0, content.getChildCount());

        ADParam param = new ADParam(2, "banner");
        // The next open builds a new layout, since the failed one is gone.
        openBanner(param);
        idle();
        assertEquals(asList("LoadSuccess", "OpenSuccess"), param.getStatuses());
    }

    @Test
    public void videoRewardsRestoresVolumeAndReloads() {
        ADParam param = new ADParam(1, "video");
        ADParam other = new ADParam(3, "video2");
        manager.loadVideo(activity, "video", param);
        manager.loadVideo(activity, "video2", other); // a second code right after the first
        idle();
        assertEquals(Collections.emptyList(), param.getStatuses());
        idleFor(1000);
        assertEquals(asList("LoadSuccess"), param.getStatuses());
        // Both codes loaded back to back report their own LoadSuccess after the delay.
        assertEquals(asList("LoadSuccess"), other.getStatuses());

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        manager.openVideo(activity, param);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0); // the video turns the music down
        idle();
        assertEquals(asList("LoadSuccess", "OpenSuccess", "Closed"), param.getStatuses());
        // After the close, the music volume is back at the 5 set before the open.
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        ADParam next = new ADParam(2, "video");
        manager.loadVideo(activity, "video", next); // the ad reloaded at close is ready at once
        assertEquals(asList("LoadSuccess"), next.getStatuses());
    }

    @Test
    public void videoWithoutRewardFailsWithToastAndOpenWithoutLoadFails() {
        ADParam none = new ADParam(1, "video");
        manager.openVideo(activity, none);
        assertEquals(asList("OpenFail"), none.getStatuses());

        // This static flag makes the test video close without granting a reward.
        RewardVideoAd.rewardOnShow = false;
        ADParam param = new ADParam(2, "video");
        manager.loadVideo(activity, "video", param);
        idleFor(1000);
        manager.openVideo(activity, param);
        idle();
        // A video closed without a reward records OpenFail before Closed.
        assertEquals(asList("LoadSuccess", "OpenFail", "Closed"), param.getStatuses());
        // The latest toast must be exactly the manager's message for an unrewarded video.
        assertEquals("没观看完视频，无法获得奖励", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onDestroyReleasesTheManagerAndCancelsPolls() {
        ADParam inter = new ADParam(1, "inter");
        ADParam video = new ADParam(2, "video");
        manager.loadIntersitial(activity, "inter", inter);
        manager.loadVideo(activity, "video", video);
        idle();
        manager.onDestroy();
        // After onDestroy, getInstance returns a new manager.
        assertNotSame(manager, TopOnAdManager.getInstance());
        idleFor(2000);
        // Even after 2000 ms, neither load started before onDestroy reports a status.
        assertEquals(Collections.emptyList(), inter.getStatuses());
        assertEquals(Collections.emptyList(), video.getStatuses());
    }
}
