/*
 * Robolectric tests of splash ads and of the onResume rule for a clicked splash. Each open adds
 * one container to the content layout, optionally with a white blank view under the ad. The tests
 * check the statuses recorded and that closing, a no-fill or an onResume after a click removes the
 * container.
 */
package com.norneVio.ADAgents;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;

import com.norneVio.ADParam;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

/** Splash, and the onResume rule for a clicked splash. */
public class TopOnSplashTest extends TopOnTestBase {

    @Before
    public void init() {
        initManager();
    }

    private ViewGroup open(ADParam param, boolean blank) {
        manager.openSplash(activity, param.getCode(), param, blank);
        // Every openSplash, blank or not, adds exactly one container to content.
        assertEquals(1, content.getChildCount());
        return (ViewGroup) content.getChildAt(0);
    }

    @Test
    public void splashShowsOverTheBlankViewAndCloses() {
        ADParam loaded = new ADParam(0, "splash");
        manager.loadSplash(activity, loaded);
        // loadSplash reports LoadSuccess at once, with no idling.
        assertEquals(asList("LoadSuccess"), loaded.getStatuses());

        for (String source : new String[] {"toutiao", "qq", "baidu", "kuaishou"}) {
            Map<String, String> config = new HashMap<>();
            config.put("sourcetype", source);
            config.put("appId", "app");
            config.put("placementId", "place");
            config.put("adsourceId", "src");
            config.put("template", "1");
            // Each source type in turn is given a full config before a blank open.
            manager.setSplashConfig(config);
            ADParam param = new ADParam(1, "splash");
            ViewGroup container = open(param, true);
            // In blank mode, the container's first child is a plain white view.
            assertEquals(Color.WHITE, ((ColorDrawable) container.getChildAt(0).getBackground()).getColor());
            idle();
            assertEquals(2, container.getChildCount()); // the ad drawn over the blank view
            assertEquals(asList("LoadSuccess", "OpenSuccess"), param.getStatuses());
            manager.closeSplash(param);
            assertEquals(asList("LoadSuccess", "OpenSuccess", "Closed"), param.getStatuses());
            // closeSplash records Closed and removes the container from content.
            assertEquals(0, content.getChildCount());
        }

        manager.setSplashConfig(null);
        ADParam plain = new ADParam(2, "splash");
        ViewGroup container = open(plain, false);
        // Without blank mode or a config, the container starts empty and the ad is added after an
        // idle.
        assertEquals(0, container.getChildCount());
        idle();
        assertEquals(1, container.getChildCount());
        idleFor(5000); // the SDK dismisses the splash
        assertEquals(asList("LoadSuccess", "OpenSuccess", "Closed"), plain.getStatuses());
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void clickedSplashClosesOnResume() {
        ADParam param = new ADParam(1, "splash");
        ViewGroup container = open(param, false);
        idle();
        manager.onResume();
        // An onResume without a click leaves the splash in place.
        assertSame(container, content.getChildAt(0));

        container.getChildAt(0).performClick();
        manager.onResume();
        // After a click, onResume closes the splash: Clicked, then Closed, and the container is
        // detached.
        assertEquals(asList("LoadSuccess", "OpenSuccess", "Clicked", "Closed"), param.getStatuses());
        assertNull(container.getParent());
    }

    @Test
    public void secondSplashIsRefusedAndNoFillClosesItself() {
        ADParam first = new ADParam(1, "splash");
        open(first, false);
        ADParam second = new ADParam(2, "splash");
        manager.openSplash(activity, "splash", second, false);
        // A second openSplash while one is shown reports LoadFail and adds no container.
        assertEquals(asList("LoadFail"), second.getStatuses());
        assertEquals(1, content.getChildCount());
        manager.closeSplash(first);

        for (boolean blank : new boolean[] {true, false}) {
            ADParam empty = new ADParam(3, "");
            open(empty, blank);
            idle();
            // An empty code fails in both modes with LoadFail, then Closed, and removes its own
            // container.
            assertEquals(asList("LoadFail", "Closed"), empty.getStatuses());
            assertEquals(0, content.getChildCount());
        }

        ADParam next = new ADParam(4, "splash");
        open(next, false);
        idle();
        // After the failures, a normal splash still opens.
        assertEquals(asList("LoadSuccess", "OpenSuccess"), next.getStatuses());
    }
}
