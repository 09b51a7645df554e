package unnamed;

import android.os.Handler;
import android.os.Looper;

/**
 * The SDK's own thread: events, timeouts and future results are delivered here.
 */
public final class TaskHandler {
    private final Handler handler;

    public TaskHandler(Looper looper) {
        this.handler = new Handler(looper);
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        handler.postDelayed(runnable, delayMillis);
    }

    public void removeCallbacks(Runnable runnable) {
        handler.removeCallbacks(runnable);
    }

    /**
     * Runs the runnable at once when called on this handler's thread, else posts it.
     */
    public void tryDeliverImmediate(Runnable runnable) {
        if (Looper.myLooper() == handler.getLooper()) {
            runnable.run();
        } else {
            handler.post(runnable);
        }
    }
}
