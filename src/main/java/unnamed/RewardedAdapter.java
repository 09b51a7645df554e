/*
 * Contract for a network's rewarded ad: fetch reports through ItemListener, and show reports
 * playback, click, reward and dismissal through RewardedCallback.
 */
package unnamed;

public interface RewardedAdapter {
    void fetch(ItemListener itemListener);

    void show(RewardedCallback rewardedCallback);

    /**
     * Placeholder factory that always returns null; AdapterRegistry uses it as the default RTB
     * rewarded factory.
     */
    RewardedFactory NONE = new RewardedFactory() {
        @Override
        public RewardedAdapter create(LineItem li, SdkContext context) {
            return null;
        }
    };

    interface RewardedFactory {
        RewardedAdapter create(LineItem li, SdkContext context);
    }

    interface RewardedCallback {
        void rewardedShowRequested();

        void rewardedShowStarted();

        void rewardedClicked();

        // получение награды
        void rewardedGot();

        void rewardedDismissed();

        void rewardedShowFailed(int errorCode, String debugMessage);
    }
}
