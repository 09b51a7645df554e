/*
 * Callbacks an ad adapter uses to report fetch outcomes: ready, failed with a code, expired, or no
 * fill.
 */
package unnamed;

import androidx.annotation.NonNull;

public interface ItemListener {
    void itemReady();
    void itemFailed(int code, String message);
    void itemExpired();
    void itemNoFill();

    public static class ForwardingItemListener implements ItemListener {
        /**
         * Volatile so that a target swapped by setListener on one thread is seen by callbacks
         * arriving on another; each callback goes to whatever target is current.
         */
        private volatile ItemListener listener;

        public ForwardingItemListener(@NonNull ItemListener listener) {
            this.listener = listener;
        }
        public void setListener(@NonNull ItemListener listener) { this.listener = listener; }

        @Override public void itemReady() { listener.itemReady(); }
        @Override public void itemFailed(int code, String message) { listener.itemFailed(code, message); }
        @Override public void itemExpired() { listener.itemExpired(); }
        @Override public void itemNoFill() { listener.itemNoFill(); }
    }
}
