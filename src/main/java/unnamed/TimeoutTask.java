/*
 * A TimeoutBase timer tied to one line item, whose notifyListeners hands each registered
 * TimeoutListener the line item and this task.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class TimeoutTask extends TimeoutBase<TimeoutTask.TimeoutListener> {
    private final LineItem lineItem;
    private final SdkContext context;

    public TimeoutTask(LineItem lineItem, SdkContext context, long millis) {
        super(context, millis, null);
        this.lineItem = lineItem;
        this.context = context;
    }

    @Override
    protected void notifyListeners() {
        // Iterates over a copy, so listeners may register or unregister during the callbacks, and
        // an exception from one listener is logged without skipping the rest.
        List<TimeoutListener> listeners = new ArrayList<>(this.listeners);
        for (TimeoutListener listener : listeners) {
            try {
                listener.onTimeout(this.lineItem, this);
            }
            catch (Exception e) {
                this.context.log.logException(this.lineItem, e, listener.getClass().getSimpleName());
            }
        }
    }

    public interface TimeoutListener {
        void onTimeout(LineItem lineItem, TimeoutTask timeoutTask);
    }
}
