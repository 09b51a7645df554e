/*
 * Runs one delayed callback on the SDK handler. start posts the shared timeout runnable after
 * millis and cancel removes it. When it fires, the subclass's notifyListeners handles the listener
 * list. The constructor may seed that list with a non-null first listener.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * A one-shot timer on the SDK handler. When it runs out, notifyListeners is called.
 */
public abstract class TimeoutBase<L> {
    protected final List<L> listeners = new ArrayList<>();
    private final SdkContext context;
    private final long millis;
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            notifyListeners();
        }
    };

    public TimeoutBase(SdkContext context, long millis, L first) {
        this.context = context;
        this.millis = millis;
        if (first != null) {
            listeners.add(first);
        }
    }

    protected abstract void notifyListeners();

    public void prependCallback(L listener) {
        // Index 0 puts each newly prepended listener ahead of all listeners already in the list.
        listeners.add(0, listener);
    }

    public void start() {
        context.handler.postDelayed(timeout, millis);
    }

    public void cancel() {
        context.handler.removeCallbacks(timeout);
    }
}
