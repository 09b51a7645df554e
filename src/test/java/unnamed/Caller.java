/*
 * Implements every host-side interface the mediation core takes. It records ad events, RTB events
 * and log lines as strings in the events and logs lists, which tests query with eventsOf and
 * logged. The constructor builds a PluginContext on the application context, with the main looper
 * for tasks and init configs for the networks named. Tests drive consent through canCollect,
 * throwOnConsent and refresh, and lifecycle through pause and resume, which notify registered
 * listeners and run tasks deferred by runWhenForeground. initialized caches one such context with
 * Facebook and APS already initialized.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The caller's side for the tests: logger, consent, foreground tracker, connectivity and ad events
 * in one object that records every event and log line as a string.
 */
final class Caller implements EventLogger, PrivacyConsent, ForegroundTracker, ConnectivityMonitor, AdEvents {
    final List<String> events = new ArrayList<>();
    final List<String> logs = new ArrayList<>();
    final PluginContext ctx;
    /**
     * canCollect starts false. Setting throwOnConsent makes canCollectPersonalInfo throw
     * IllegalStateException instead of answering.
     */
    boolean canCollect = false, throwOnConsent = false;
    /**
     * consentSeen holds the last value that refresh announced; it starts false, matching
     * canCollect, so a refresh before any change notifies nobody.
     */
    private boolean consentSeen = false, foreground = true;
    private final List<ConsentListener> consentListeners = new ArrayList<>();
    private final List<LifecycleListener> lifecycleListeners = new ArrayList<>();
    /**
     * Holds tasks handed to runWhenForeground while backgrounded; they run once, at the next
     * resume.
     */
    private final List<Runnable> onNextResume = new ArrayList<>();

    /** Builds the context; the networks named get an init config (APS with an app key). */
    Caller(Network... configured) {
        // Each named network gets an empty JsonObject, except APS, which gets appKey test-app-key;
        // ApsWaterfallTest reads that key back from AdRegistration.getAppKey.
        Map<Network, JsonObject> configs = new HashMap<>();
        for (Network network : configured) {
            JsonObject config = new JsonObject();
            if (network == Network.APS) config.addProperty("appKey", "test-app-key");
            configs.put(network, config);
        }
        // This object serves as consent, logger, foreground tracker and connectivity monitor. The
        // context reference holds the application, not an activity.
        SdkContext sdk = new SdkContext(this, new ContextReference(RuntimeEnvironment.getApplication()),
                new TaskHandler(Looper.getMainLooper()), new MainThreadHandler(), this, this, this);
        ctx = new PluginContext(sdk, new PluginContext.Config(configs));
    }

    private static Caller initialized;

    /** One context per test JVM, with Facebook and APS configs, its networks initialized. */
    static Caller initialized() {
        // The first call creates the Caller and idles the looper so network init completes; later
        // calls return the same instance. Fields a test changes on it, such as canCollect,
        // therefore stay changed for later users.
        if (initialized == null) {
            initialized = new Caller(Network.Facebook, Network.APS);
            initialized.ctx.initManager.initNetworks();
            idle();
        }
        return initialized;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** A container laid out in a started activity. */
    static FrameLayout container() {
        // The activity goes through setup so the container is attached to a started activity
        // before it is returned.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        return container;
    }

    /** The events of one line item, e.g. "attempt, ready". */
    String eventsOf(String id) {
        // Matches entries that start with the id plus a space and strips that prefix. For example,
        // with entries fb-b attempt, fb-b ready and fb-bx click, eventsOf("fb-b") gives attempt,
        // ready, and fb-bx is excluded by the space.
        return events.stream().filter(e -> e.startsWith(id + " "))
                .map(e -> e.substring(id.length() + 1)).collect(Collectors.joining(", "));
    }

    boolean logged(String prefix) {
        // Prefixes match from the start of the line, so error -900 matches only logError(int,
        // String) lines; the line-item and network forms put an id or a network before the code.
        return logs.stream().anyMatch(l -> l.startsWith(prefix));
    }

    void pause() {
        foreground = false;
        // Listeners are iterated over a copy, so a listener may remove itself during the callback.
        // onPause and onResume receive null.
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) l.onPause(null);
    }

    void resume() {
        foreground = true;
        // foreground is set first, so a deferred task that calls runWhenForeground again runs at
        // once. The queue is copied and cleared before running, and deferred tasks run before the
        // listeners' onResume.
        List<Runnable> due = new ArrayList<>(onNextResume);
        onNextResume.clear();
        due.forEach(Runnable::run);
        for (LifecycleListener l : new ArrayList<>(lifecycleListeners)) l.onResume(null);
    }

    // ForegroundTracker
    @Override public boolean isInForeground() { return foreground; }
    @Override public void addListener(LifecycleListener l) { lifecycleListeners.add(l); }
    @Override public void removeListener(LifecycleListener l) { lifecycleListeners.remove(l); }
    @Override public void runWhenForeground(Runnable r) { if (foreground) r.run(); else onNextResume.add(r); }

    // PrivacyConsent
    @Override public boolean canCollectPersonalInfo() {
        if (throwOnConsent) throw new IllegalStateException("consent unavailable");
        return canCollect;
    }
    @Override public boolean hasGdprConsent() { return canCollect; }
    @Override public Boolean isGdprApplicable() { return null; }
    @Override public void addConsentListener(ConsentListener l) { consentListeners.add(l); }
    @Override public void removeConsentListener(ConsentListener l) { consentListeners.remove(l); }
    @Override public void refresh() {
        // Notifies only when canCollect differs from the last announced value. For example, set
        // canCollect true and call refresh twice: the first call notifies and sets consentSeen
        // true, and the second returns early.
        if (consentSeen == canCollect) return;
        consentSeen = canCollect;
        for (ConsentListener l : new ArrayList<>(consentListeners)) l.onConsentChanged();
    }

    // ConnectivityMonitor
    @Override public boolean isConnected() { return true; }
    @Override public void addListener(ConnectivityListener l) { }
    @Override public void removeListener(ConnectivityListener l) { }

    // EventLogger
    @Override public void logError(LineItem li, int code, String m) { logs.add("error " + li.getId() + " " + code + " " + m); }
    @Override public void logEvent(LineItem li, String m) { logs.add("event " + li.getId() + " " + m); }
    @Override public void logException(LineItem li, Throwable ex, String tag) { logs.add("exception " + li.getId() + " " + tag + " " + ex); }
    @Override public void logError(Network n, int code, String m) { logs.add("error " + n + " " + code + " " + m); }
    @Override public void logEvent(Network n, String m) { logs.add("event " + n + " " + m); }
    @Override public void logException(Network n, Throwable ex, String tag) { logs.add("exception " + n + " " + tag + " " + ex); }
    @Override public void logError(Network n, int code, String m, Throwable ex, String tag) { logs.add("error " + n + " " + code + " " + m + " " + ex); }
    @Override public void logError(int code, String m) { logs.add("error " + code + " " + m); }
    @Override public void logException(Throwable ex, String tag) { logs.add("exception " + tag + " " + ex); }

    // AdEvents
    private void add(LineItem li, String what) { events.add(li.getId() + " " + what); }
    @Override public void emitItemAttempt(LineItem li) { add(li, "attempt"); }
    @Override public void emitItemReady(LineItem li) { add(li, "ready"); }
    /**
     * The message is dropped and only the code is recorded, as in fb-slow error 9.
     */
    @Override public void emitItemError(LineItem li, int code, String m) { add(li, "error " + code); }
    @Override public void emitItemExpired(LineItem li) { add(li, "expired"); }
    @Override public void emitItemNoFill(LineItem li) { add(li, "noFill"); }
    @Override public void emitShowRequested(LineItem li) { add(li, "requested"); }
    @Override public void emitShowStarted(LineItem li) { add(li, "started"); }
    @Override public void emitShowFailed(LineItem li, int code, String m) { add(li, "showFailed " + code); }
    @Override public void emitItemConsumed(LineItem li) { add(li, "consumed"); }
    @Override public void emitClick(LineItem li) { add(li, "click"); }
    @Override public void emitDismissed(LineItem li) { add(li, "dismissed"); }
    @Override public void emitRewarded(LineItem li) { add(li, "rewarded"); }

    // RtbEmitter: keyed by the request's line items
    private void rtb(BidRequest r, String what) {
        // Keys the entry by the request's line item ids joined with commas: a request for aps-w
        // appears under eventsOf("aps-w"), while one for a and b is keyed a,b and matches neither
        // id alone.
        events.add(String.join(",", r.getLineItems()) + " " + what + " " + r.getPlacementId() + " " + r.getNetwork() + " " + r.getAdType());
    }
    @Override public void emitRtbAttempt(BidRequest r) { rtb(r, "rtbAttempt"); }
    @Override public void emitRtbError(BidRequest r, int code, String m) { rtb(r, "rtbError " + code); }
    @Override public void emitRtbNoFill(BidRequest r) { rtb(r, "rtbNoFill"); }
    @Override public void emitRtbExpired(BidRequest r) { rtb(r, "rtbExpired"); }
    @Override public void emitRtbReady(BidRequest r, int cpm) { rtb(r, "rtbReady " + cpm); }
}
