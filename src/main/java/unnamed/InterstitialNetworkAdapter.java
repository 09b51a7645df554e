/*
 * Contract an interstitial network adapter implements: fetch reports load results through an
 * ItemListener, and show reports requested, started, clicked, dismissed or failed through the
 * InterstitialListener that InterstitialAdapterItem passes in.
 */
package unnamed;

public interface InterstitialNetworkAdapter {
    interface InterstitialListener {
        void interstitialShowRequested();

        void interstitialShowStarted();

        void interstitialClicked();

        void interstitialDismissed();

        void interstitialShowFailed(int code, String description);
    }

    void fetch(ItemListener listener);

    void show(InterstitialListener listener);

    /**
     * NONE always returns null, leaving the line item without an adapter.
     */
    InterstitialAdapterFactory NONE = new InterstitialAdapterFactory() {
        @Override
        public InterstitialNetworkAdapter create(LineItem lineItem, SdkContext context) {
            return null;
        }
    };

    interface InterstitialAdapterFactory {
        InterstitialNetworkAdapter create(LineItem lineItem, SdkContext context);
    }
}
