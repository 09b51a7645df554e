/*
 * Builds a Robolectric activity taken through setup before each TopOn test, publishes it through
 * VigameLoader.mActivity and keeps its content view. After each test it destroys the shared
 * TopOnAdManager singleton and resets RewardVideoAd.rewardOnShow and Utils.imei, so static state
 * set by one test does not reach the next. Subclasses call initManager for an initialized manager,
 * and idle or idleFor to run main-looper work.
 */
package com.norneVio.ADAgents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.extra.platform.Utils;
import com.libVigame.VigameLoader;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.RewardVideoAd;

/** The host's side shared by the TopOn tests: a resumed activity, the content view, the looper. */
@RunWith(RobolectricTestRunner.class)
public abstract class TopOnTestBase {
    protected Activity activity;
    protected ViewGroup content;
    protected TopOnAdManager manager;

    @Before
    public void setUpHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VigameLoader.mActivity = activity;
        content = activity.findViewById(android.R.id.content);
    }

    @After
    public void tearDownHost() {
        TopOnAdManager.getInstance().onDestroy();
        RewardVideoAd.rewardOnShow = true;
        Utils.imei = "860000000000001";
    }

    protected TopOnAdManager initManager() {
        manager = TopOnAdManager.getInstance();
        // The null fourth argument gives init no completion callback.
        manager.init(activity, "appId", "appKey", null);
        return manager;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        // Advances the looper's clock by millis and runs every task that falls due, whereas idle
        // runs only tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
