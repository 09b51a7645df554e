package unnamed;

import android.app.Activity;

/**
 * Reports whether the app is in the foreground and forwards Activity resume and pause events to
 * listeners.
 */
public interface ForegroundTracker {
    interface LifecycleListener {
        void onResume(Activity activity);

        void onPause(Activity activity);
    }

    boolean isInForeground();

    void addListener(LifecycleListener listener);

    void removeListener(LifecycleListener listener);

    /**
     * Runs the runnable now when the app is in the foreground, else on the next resume.
     */
    void runWhenForeground(Runnable runnable);
}
