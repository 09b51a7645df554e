package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.libVigame.VigameLoader;
import com.norneVio.ADAgents.TopOnAdManager;
import com.norneVio.ADParam;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import channel.ChannelServer;

/**
 * The host's side of the TopOn agent: a game that hands its activity to the framework,
 * initialises the TopOn agent and then shows each kind of ad once. It prints what comes back; it
 * checks nothing. Run with {@code mvn -q test -Dtest=TopOnExample}.
 */
@RunWith(RobolectricTestRunner.class)
public class TopOnExample {
    private Activity activity;

    @Test
    public void hostShowsEveryKindOfAd() throws Exception {
        // The channel server that init asks for the app's channel (stands in for the real one).
        ChannelServer server = ChannelServer.start(443, "stubs/channel/channels.properties",
                System.getProperty("channel.keystore"), "changeit".toCharArray());
        try {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            VigameLoader.mActivity = activity; // the framework's handle on the game's activity
            TopOnAdManager ads = TopOnAdManager.getInstance();
            ads.init(activity, "demo_app_id", "demo_app_key", () -> System.out.println("init finished"));
            for (int i = 0; i < 100 && channel() == null; i++) { // the channel arrives in the background
                idle(0);
                Thread.sleep(100);
            }
            System.out.println("channel: " + channel());

            // Splash, over the framework's blank view, with request info for one ad source.
            Map<String, String> config = new HashMap<>();
            config.put("sourcetype", "toutiao");
            config.put("appId", "demo_source_app");
            config.put("placementId", "demo_source_placement");
            ads.setSplashConfig(config);
            ADParam splash = new ADParam(1, "splash_code");
            ads.loadSplash(activity, splash);
            ads.openSplash(activity, "splash_code", splash, true);
            idle(0);
            printViews("splash shown");
            ads.closeSplash(splash);
            print(splash);

            // Interstitial: readiness is polled 1 s after the load; the show runs to its close.
            ADParam inter = new ADParam(2, "inter_code");
            ads.loadIntersitial(activity, "inter_code", inter);
            idle(1000);
            ads.openIntersitial(activity, inter);
            idle(0);
            print(inter);

            // Banner: a 56 dp slot at the bottom; closing only hides it.
            ADParam banner = new ADParam(3, "banner_code");
            ads.loadBanner(activity, banner);
            ads.openBanner(activity, banner);
            idle(100);
            printViews("banner shown");
            ads.closeBanner(banner);
            print(banner);

            // Rewarded video: watched to the end, so the reward is granted (OpenSuccess).
            ADParam video = new ADParam(4, "video_code");
            ads.loadVideo(activity, "video_code", video);
            idle(1000);
            ads.openVideo(activity, video);
            idle(0);
            print(video);

            // Native message: 600 px wide at (60, 400), rendered into the native_msg layout.
            ADParam msg = new ADParam(5, "msg_code");
            msg.setValue("width", "600");
            msg.setValue("x", "60");
            msg.setValue("y", "400");
            ads.loadMsg(activity, msg);
            idle(0);
            ads.openMsg(activity, msg);
            idle(100);
            printViews("msg shown");
            ads.closeMsg(msg);
            print(msg);

            printViews("at the end");
            ads.onDestroy();
        } finally {
            server.stop();
        }
    }

    private String channel() {
        return activity.getSharedPreferences("topon", 0).getString("myChannel", null);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void print(ADParam param) {
        System.out.println(param.getCode() + " statuses: " + param.getStatuses());
    }

    /** The views the host placed in the activity's content, one line each, with their children. */
    private void printViews(String when) {
        System.out.println("views " + when + ":");
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            StringBuilder line = new StringBuilder("  " + describe(view));
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int j = 0; j < group.getChildCount(); j++) {
                    line.append(j == 0 ? " holding " : ", ").append(describe(group.getChildAt(j)));
                }
            }
            System.out.println(line);
        }
    }

    private static String describe(View view) {
        String shown = view.getVisibility() == View.VISIBLE ? "" : " (hidden)";
        return view.getClass().getSimpleName() + " " + view.getWidth() + "x" + view.getHeight() + shown;
    }
}
