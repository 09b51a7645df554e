package by.saygames.med.plugins;

import android.app.Activity;

import java.util.Locale;

import unnamed.ForegroundTracker;
import unnamed.LineItem;
import unnamed.PluginContext;

/**
 * Watches one show. An ad that does not start showing within SHOW_START_TIMEOUT_MS fails through
 * onShowError. Once it has started, each return of the app to the foreground gives the ad
 * DISMISS_TIMEOUT_MS to report its dismissal, after which onForceDismiss is called.
 */
public final class ShowGuard {
    static final long SHOW_START_TIMEOUT_MS = 10000;
    static final long DISMISS_TIMEOUT_MS = 5000;
    static final int SHOW_NOT_STARTED = -903;
    static final int REWARDED_TWICE = -901;

    private final LineItem lineItem;
    private final PluginContext context;
    private final Listener listener;

    private volatile boolean cancelled = false;
    private boolean started = false;
    private boolean rewarded = false;

    private final Runnable showTimeout = new Runnable() {
        @Override
        public void run() {
            if (cancelled || started) return;
            listener.onShowError(SHOW_NOT_STARTED, String.format(Locale.ENGLISH,
                    "Show didn't start in %d millis. %s", SHOW_START_TIMEOUT_MS, lineItem));
        }
    };

    private final Runnable dismissTimeout = new Runnable() {
        @Override
        public void run() {
            if (cancelled) return;
            context.serverLog.logEvent(lineItem, "ShowGuard: no dismissal after the app came back, forcing it");
            listener.onForceDismiss();
        }
    };

    private final ForegroundTracker.LifecycleListener lifecycleListener = new ForegroundTracker.LifecycleListener() {
        @Override
        public void onResume(Activity activity) {
            context.handler.removeCallbacks(dismissTimeout);
            context.handler.postDelayed(dismissTimeout, DISMISS_TIMEOUT_MS);
        }

        @Override
        public void onPause(Activity activity) {
            context.handler.removeCallbacks(dismissTimeout);
        }
    };

    public ShowGuard(LineItem lineItem, PluginContext context, Listener listener) {
        this.lineItem = lineItem;
        this.context = context;
        this.listener = listener;
        context.handler.postDelayed(showTimeout, SHOW_START_TIMEOUT_MS);
    }

    /**
     * The start timer runs from the guard's creation, so a request changes nothing.
     */
    public void onAdShowRequested() {
    }

    public void onAdShowStarted() {
        if (started || cancelled) return;
        started = true;
        context.handler.removeCallbacks(showTimeout);
        context.lifecycle.addListener(lifecycleListener);
    }

    /**
     * A second reward for the same show is logged as -901.
     */
    public void onAdRewarded() {
        if (rewarded) {
            context.serverLog.logError(lineItem, REWARDED_TWICE,
                    String.format("RewardedAdapter.rewardedGot was called twice. %s", lineItem));
        }
        rewarded = true;
    }

    public void onAdDismissed() {
        context.handler.removeCallbacks(dismissTimeout);
        context.lifecycle.removeListener(lifecycleListener);
    }

    public void cancel() {
        cancelled = true;
        context.handler.removeCallbacks(showTimeout);
        onAdDismissed();
    }

    public interface Listener {
        void onShowError(int code, String description);

        void onForceDismiss();
    }
}
