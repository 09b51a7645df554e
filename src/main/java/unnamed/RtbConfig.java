/*
 * Immutable RTB settings for one plugin, built through RtbConfigBuilder: its shared config and
 * whether token requests wait for network init.
 */
package unnamed;

public class RtbConfig {
    private final SharedPluginConfig sharedConfig;
    private final boolean waitForInit;

    private RtbConfig(RtbConfigBuilder builder) {
        this.sharedConfig = builder.sharedConfig;
        this.waitForInit = builder.waitForInit;
    }

    public SharedPluginConfig getSharedConfig() {
        return sharedConfig;
    }

    public boolean needWaitInitialized() {
        return waitForInit;
    }

    public static class RtbConfigBuilder {
        private final SharedPluginConfig sharedConfig;
        /**
         * Defaults to true, so RtbAdapterWrapper.getToken waits for init unless the builder is
         * told otherwise.
         */
        private boolean waitForInit = true;

        public RtbConfigBuilder(SharedPluginConfig sharedConfig) {
            this.sharedConfig = sharedConfig;
        }

        public RtbConfigBuilder needWaitInitialized(boolean waitForInit) {
            this.waitForInit = waitForInit;
            return this;
        }

        public RtbConfig build() {
            return new RtbConfig(this);
        }
    }
}
