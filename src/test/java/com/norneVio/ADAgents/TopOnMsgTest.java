/*
 * Robolectric tests of the native message ad. The first group goes through loadMsg, openMsg,
 * closeMsg and removeMsg, and checks the view's placement, its text, the banner it hides and the
 * statuses recorded. The last test calls NativeDemoRender directly, as the SDK would, and checks
 * how widths from the param size the parts and how the cached view carries the results of several
 * renders.
 */
package com.norneVio.ADAgents;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.nativead.api.ATNativeAdView;
import com.norneVio.ADParam;

import org.junit.Before;
import org.junit.Test;

import unnamed.NativeAdData;

/** The native message and NativeDemoRender, through openMsg and as the SDK calls the renderer. */
public class TopOnMsgTest extends TopOnTestBase {

    @Before
    public void init() {
        initManager();
    }

    /**
     * Loads, requires LoadSuccess, sets the width value read at open, then opens and returns the
     * ad view, which is the content's first child.
     */
    private ATNativeAdView loadAndOpen(ADParam param, String width) {
        manager.loadMsg(activity, param);
        idle();
        assertEquals(asList("LoadSuccess"), param.getStatuses());
        param.setValue("width", width);
        manager.openMsg(activity, param);
        return (ATNativeAdView) content.getChildAt(0);
    }

    private static String text(View ad, int id) {
        return ((TextView) ad.findViewById(id)).getText().toString();
    }

    @Test
    public void msgIsPlacedRenderedAndClosingBringsBackTheBanner() {
        ADParam param = new ADParam(1, "msg");
        param.setValue("x", "10");
        param.setValue("y", "500");
        ATNativeAdView ad = loadAndOpen(param, "720");
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ad.getLayoutParams();
        // Width 720 gives the asserted height of 723. x becomes the left margin, and the top
        // margin is 90 below y: 500 - 90 = 410.
        assertEquals(asList(720, 723, 10, 500 - 90), asList(lp.width, lp.height, lp.leftMargin, lp.topMargin));
        assertEquals("Sample ad title", text(ad, R.id.tv_tittle));
        assertEquals("Sample ad description", text(ad, R.id.tv_desc));
        assertEquals("Install", text(ad, R.id.tv_action));
        idle();
        // OpenSuccess is recorded only after the looper idles, not at openMsg.
        assertEquals(asList("LoadSuccess", "OpenSuccess"), param.getStatuses());

        manager.openBanner(activity, new ADParam(2, "banner")); // hidden under the shown msg
        View banner = content.getChildAt(1);
        idle();
        // The banner opened while the message is shown stays GONE.
        assertEquals(View.GONE, banner.getVisibility());
        manager.closeMsg(param);
        assertNull(ad.getParent());
        // Closing detaches the ad view, records Closed as the third status and makes the banner
        // visible again.
        assertEquals("Closed", param.getStatuses().get(2));
        assertEquals(View.VISIBLE, banner.getVisibility());

        ADParam again = new ADParam(3, "msg");
        manager.loadMsg(activity, again);
        manager.openMsg(activity, again); // before the new request has finished
        // Opening before the new load finishes gives OpenFail, then Closed.
        assertEquals(asList("OpenFail", "Closed"), again.getStatuses());
    }

    @Test
    public void msgFailsWithoutLoadOrAfterRemove() {
        ADParam empty = new ADParam(1, "");
        manager.loadMsg(activity, empty);
        idle();
        assertEquals(asList("LoadFail"), empty.getStatuses());

        ADParam param = new ADParam(2, "msg");
        manager.openMsg(activity, param);
        manager.loadMsg(activity, param);
        idle();
        manager.removeMsg(param);
        manager.openMsg(activity, param);
        // Open before load fails, the load succeeds, removeMsg discards the ad, and the next open
        // fails again, leaving content empty.
        assertEquals(asList("OpenFail", "LoadSuccess", "OpenFail"), param.getStatuses());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void renderSizesPartsFromWidthStoresMediaSizeAndCloses() {
        ADParam param = new ADParam(1, "msg");
        ATNativeAdView ad = loadAndOpen(param, "720");
        ViewGroup.LayoutParams action = ad.findViewById(R.id.tv_action).getLayoutParams();
        ViewGroup.LayoutParams middle = ad.findViewById(R.id.rl_middle).getLayoutParams();
        // With width 720, the action view is half of it (360 wide) and the middle block takes the
        // full 720; the heights of 132 and 426 are asserted as given.
        assertEquals(asList(360, 132, 720, 426), asList(action.width, action.height, middle.width, middle.height));
        idleFor(100); // a layout and draw pass
        View media = ad.findViewById(R.id.fl_videoView);
        SharedPreferences prefs = activity.getSharedPreferences(TopOnAdManager.SP_NAME, 0);
        assertTrue(media.getHeight() > 0);
        assertEquals(asList(media.getWidth(), media.getHeight()),
                asList(prefs.getInt("width", 0), prefs.getInt("height", 0)));

        // Clicking the close view records Closed and detaches the ad, as closeMsg does.
        ad.findViewById(R.id.close).performClick();
        assertEquals(asList("LoadSuccess", "OpenSuccess", "Closed"), param.getStatuses());
        assertNull(ad.getParent());

        ADParam full = new ADParam(2, "msg");
        ad = loadAndOpen(full, ""); // no width: the parts are sized from the screen's width
        // With an empty width the ad view matches its parent, and the content block is as wide as
        // the screen in pixels.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ad.getLayoutParams().width);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                ad.findViewById(R.id.rl_adContent).getLayoutParams().width);
        idleFor(100);
        for (int id : new int[] {R.id.tv_action, R.id.tv_desc, R.id.rl_middle}) {
            assertTrue(ad.findViewById(id).getHeight() > 0);
        }
        // After layout, each part has a height, and the whole ad is taller than its middle block.
        assertTrue(ad.getHeight() > ad.findViewById(R.id.rl_middle).getHeight());
    }

    @Test
    public void renderOnTheCachedViewShowsWhatEachAdHas() {
        ADParam param = new ADParam(1, "msg");
        param.setValue("width", "720");
        NativeDemoRender render = new NativeDemoRender(activity); // called as the SDK calls it
        render.setAdParam(param);
        // Later createView calls are expected to return this same cached view, so the checks on
        // view below see every render.
        View view = render.createView(activity, 0);
        render.renderAdView(view, new NativeAdData());
        ViewGroup row = view.findViewById(R.id.ll_tittle);
        // The child count of the title row after the first render is the baseline for the later
        // renders.
        int rowChildren = row.getChildCount();
        // An ad with empty title, description and action text is rendered between two full ads.
        render.renderAdView(render.createView(activity, 0), new NativeAdData() {
            @Override public String getTitle() { return ""; }
            @Override public String getDescriptionText() { return ""; }
            @Override public String getCallToActionText() { return ""; }
        });
        render.renderAdView(render.createView(activity, 0), new NativeAdData());
        assertEquals(rowChildren, row.getChildCount()); // one source label, not one a render
        // After the empty ad, the next full ad makes the title row, title, description and action
        // visible again.
        for (int id : new int[] {R.id.ll_tittle, R.id.tv_tittle, R.id.tv_desc, R.id.tv_action}) {
            assertEquals(View.VISIBLE, view.findViewById(id).getVisibility());
        }
    }
}
