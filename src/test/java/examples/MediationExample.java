/*
 * Drives the mediation core end to end and asserts nothing. It builds an SdkContext from printing
 * and always-true collaborators, wraps it in a PluginContext whose config gives Facebook an empty
 * init object and APS an app key, and runs initNetworks. It then fetches and shows a Facebook
 * banner, interstitial and rewarded item, collects each bidder's token, and passes a banner
 * waterfall through WaterfallMiddlewareManager twice. Each step is followed by runLooper, because
 * work queued on the main looper runs only when Robolectric idles it.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import by.saygames.med.AdType;
import by.saygames.med.async.Result;
import by.saygames.med.mediation.WaterfallData;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.*;

/**
 * The caller's part of the mediation core: hand in logger, consent, lifecycle, connectivity and
 * event sinks, start the network inits, then fetch and show line items. It prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    /** Prints every ad event and RTB event. */
    static class PrintingEvents implements AdEvents {
        /**
         * Each ad event becomes one printed line keyed by the line item's id, with any error code
         * and message folded into the label.
         */
        private static void print(String what, LineItem li) { System.out.println("event " + what + ": " + li.getId()); }
        public void emitItemAttempt(LineItem li) { print("attempt", li); }
        public void emitItemReady(LineItem li) { print("ready", li); }
        public void emitItemError(LineItem li, int code, String msg) { print("error " + code + " " + msg, li); }
        public void emitItemExpired(LineItem li) { print("expired", li); }
        public void emitItemNoFill(LineItem li) { print("no fill", li); }
        public void emitShowRequested(LineItem li) { print("show requested", li); }
        public void emitShowStarted(LineItem li) { print("show started", li); }
        public void emitShowFailed(LineItem li, int code, String msg) { print("show failed " + code + " " + msg, li); }
        public void emitItemConsumed(LineItem li) { print("consumed", li); }
        public void emitClick(LineItem li) { print("click", li); }
        public void emitDismissed(LineItem li) { print("dismissed", li); }
        public void emitRewarded(LineItem li) { print("rewarded", li); }
        /**
         * RTB events carry a BidRequest rather than a line item, so the line shows network, ad
         * type, placement and the request's line items.
         */
        private static void rtb(String what, BidRequest r) {
            System.out.println("rtb " + what + ": " + r.getNetwork() + " " + r.getAdType() + " " + r.getPlacementId() + " " + r.getLineItems());
        }
        public void emitRtbAttempt(BidRequest r) { rtb("attempt", r); }
        public void emitRtbError(BidRequest r, int code, String error) { rtb("error " + code + " " + error, r); }
        public void emitRtbNoFill(BidRequest r) { rtb("no fill", r); }
        public void emitRtbExpired(BidRequest r) { rtb("expired", r); }
        public void emitRtbReady(BidRequest r, int cpm) { rtb("ready at cpm " + cpm, r); }
    }

    /** Prints every log line. */
    static class PrintingLog implements EventLogger {
        /**
         * The logger overloads differ by subject (a line item, a network, or none), and each
         * prints whatever it is given.
         */
        public void logError(LineItem li, int code, String m) { System.out.println("log error " + li.getId() + " " + code + " " + m); }
        public void logEvent(LineItem li, String m) { System.out.println("log " + li.getId() + ": " + m); }
        public void logException(LineItem li, Throwable ex, String tag) { System.out.println("log " + li.getId() + " " + tag + ": " + ex); }
        public void logError(Network n, int code, String m) { System.out.println("log error " + n + " " + code + " " + m); }
        public void logEvent(Network n, String m) { System.out.println("log " + n + ": " + m); }
        public void logException(Network n, Throwable ex, String tag) { System.out.println("log " + n + " " + tag + ": " + ex); }
        public void logError(Network n, int code, String m, Throwable ex, String tag) { System.out.println("log error " + n + " " + code + " " + m + " " + ex); }
        public void logError(int code, String m) { System.out.println("log error " + code + " " + m); }
        public void logException(Throwable ex, String tag) { System.out.println("log " + tag + ": " + ex); }
    }

    /** Consent given; it never changes here, so refresh has nobody to tell. */
    static class Consent implements PrivacyConsent {
        public boolean canCollectPersonalInfo() { return true; }
        public boolean hasGdprConsent() { return true; }
        public Boolean isGdprApplicable() { return false; }
        public void addConsentListener(ConsentListener l) { }
        public void removeConsentListener(ConsentListener l) { }
        public void refresh() { }
    }

    /** The app stays in the foreground. */
    static class Foreground implements ForegroundTracker {
        public boolean isInForeground() { return true; }
        public void addListener(LifecycleListener l) { }
        public void removeListener(LifecycleListener l) { }
        /**
         * Runs the task at once on the calling thread, because this tracker never reports a
         * background state.
         */
        public void runWhenForeground(Runnable r) { r.run(); }
    }

    /** Always online. */
    static class Online implements ConnectivityMonitor {
        public boolean isConnected() { return true; }
        public void addListener(ConnectivityListener l) { }
        public void removeListener(ConnectivityListener l) { }
    }

    /**
     * Runs every main-looper task due within the next 100 ms of simulated time; work posted with a
     * longer delay stays queued.
     */
    private static void runLooper() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments go in this order: consent, context, a task handler on the main looper, the
        // main-thread handler, logger, foreground tracker and connectivity monitor. Caller uses
        // the same order.
        SdkContext sdk = new SdkContext(new Consent(), new ContextReference(activity),
                new TaskHandler(Looper.getMainLooper()), new MainThreadHandler(),
                new PrintingLog(), new Foreground(), new Online());
        // Only networks with an entry in this map get an init config; here they are Facebook
        // (empty) and APS (an appKey).
        Map<Network, JsonObject> initConfigs = new EnumMap<>(Network.class);
        initConfigs.put(Network.Facebook, new JsonObject());
        JsonObject aps = new JsonObject();
        aps.addProperty("appKey", "example-app-key");
        initConfigs.put(Network.APS, aps);
        PluginContext ctx = new PluginContext(sdk, new PluginContext.Config(initConfigs));
        AdEvents events = new PrintingEvents();

        // The looper is run before any fetch so that the init work queued here completes first.
        ctx.initManager.initNetworks();
        runLooper();

        // A Facebook banner, shown in a container of the activity.
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        // The adapter item is built from the line item's id, network, type and placement, and it
        // reports to PrintingEvents.
        BannerAdapterItem banner = BannerAdapterItem.fromLineItem(
                new LineItem("banner-1", Network.Facebook, AdType.Banner, "fb-banner-placement"), ctx, events);
        banner.fetch();
        runLooper();
        // Show comes after the fetch has been idled. FacebookBannerTest shows that showing with
        // nothing loaded reports showFailed -888 and consumes the item.
        banner.show(new ShowParams(container));
        runLooper();
        // The size is read after show, and the tests check that it equals the shown view's width
        // and height.
        System.out.println("banner size: " + banner.getBannerSize().getWidth() + "x" + banner.getBannerSize().getHeight());

        // A Facebook interstitial and a rewarded video: fetch, then show once ready.
        InterstitialAdapterItem interstitial = InterstitialAdapterItem.fromLineItem(
                new LineItem("inter-1", Network.Facebook, AdType.Interstitial, "fb-inter-placement"), ctx, events);
        interstitial.fetch();
        runLooper();
        // canShowAd guards the show, so nothing is shown if the fetch did not end ready.
        if (interstitial.canShowAd()) interstitial.show();
        runLooper();
        RewardedItem rewarded = RewardedItem.fromLineItem(
                new LineItem("rewarded-1", Network.Facebook, AdType.Rewarded, "fb-rewarded-placement"), ctx, events);
        rewarded.fetch();
        runLooper();
        if (rewarded.canShowAd()) rewarded.show();
        runLooper();

        // The bidder tokens, for the auction server.
        final List<String> tokens = new ArrayList<>();
        // Each wrapper's getToken yields an async result, and the continuation's map runs only
        // when that token is delivered.
        for (RtbAdapterWrapper wrapper : RtbAdapterWrapper.getList(ctx)) {
            final Network network = wrapper.getNetwork();
            wrapper.getToken().then(new Continuation<Token, Void>() {
                @Override public Result<Void> map(Token token) {
                    tokens.add(network + " token: " + token.getJsonToken());
                    System.out.println(tokens.get(tokens.size() - 1));
                    // The continuation ends here, so it returns an empty result.
                    return empty();
                }
            });
        }
        // The Facebook token is read on a thread of its own and delivered through the looper.
        for (int i = 0; i < 100 && tokens.isEmpty(); i++) {
            Thread.sleep(20);
            runLooper();
        }

        // A banner waterfall through the middleware: APS stays out until it has bid.
        WaterfallMiddlewareManager middleware = new WaterfallMiddlewareManager(ctx);
        middleware.init(events);
        WaterfallData waterfall = new WaterfallData("banner-waterfall", AdType.Banner, new ArrayList<>(Arrays.asList(
                new LineItem("aps-banner-1", Network.APS, AdType.Banner, "aps-slot-uuid"),
                new LineItem("banner-2", Network.Facebook, AdType.Banner, "fb-banner-placement"))), "in order");
        // Pass 1 drops aps-banner-1 because it has no bid yet, which starts a bid request; the
        // looper run delivers the bid, so pass 2 keeps both items.
        for (int pass = 1; pass <= 2; pass++) {
            List<String> ids = new ArrayList<>();
            // Ids are read from the returned copy; the waterfall passed in keeps both of its
            // items.
            for (LineItem li : middleware.modifyWaterfall(waterfall).copyLineItems()) ids.add(li.getId());
            System.out.println("waterfall pass " + pass + ": " + ids);
            runLooper();
        }
    }
}
