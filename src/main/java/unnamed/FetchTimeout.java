/*
 * Starts a one-shot fetch deadline as soon as it is constructed: the constructor refreshes
 * context.privacy and posts timeoutRunnable on context.handler, and dismiss removes it. If the
 * deadline fires first, the listener gets code 9 and a message naming the network and the line
 * item.
 */
package unnamed;

import by.saygames.med.AdType;

import java.util.Locale;

public final class FetchTimeout {
    private static final long INTERSTITIAL_TIMEOUT_MS = 30000;
    private static final long BANNER_TIMEOUT_MS = 10000;

    private final LineItem lineItem;
    private final FetchTimeoutListener listener;
    private final PluginContext context;

    private boolean dismissed = false;
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag covers a run that starts even though dismiss was already called.
            if (dismissed) {
                return;
            }

            dismiss();

            String desc = String.format(Locale.ENGLISH,
                                        "Plugin %s wasn't loaded in %d millis. %s",
                                        lineItem.getNetwork().toString(), timeoutMillis(), lineItem.toString()
            );

            listener.onFetchTimeout(9, desc);
        }
    };

    public FetchTimeout(LineItem lineItem,
                        PluginContext ctx,
                        FetchTimeoutListener listener) {
        this.lineItem = lineItem;
        this.context = ctx;
        this.listener = listener;

        context.privacy.refresh();

        context.handler.postDelayed(timeoutRunnable, timeoutMillis());
    }

    public void dismiss() {
        this.dismissed = true;
        this.context.handler.removeCallbacks(timeoutRunnable);
    }

    private long timeoutMillis() {
        // Banner line items wait 10000 ms and every other ad type waits 30000 ms, so for a banner
        // the message reads "wasn't loaded in 10000 millis".
        return (this.lineItem.getAdType() == AdType.Banner) ? BANNER_TIMEOUT_MS : INTERSTITIAL_TIMEOUT_MS;
    }

    public interface FetchTimeoutListener {
        void onFetchTimeout(int code, String description);
    }
}
