package unnamed;

/**
 * Built only through RtbConfigBuilder. Waiting for network init is the default;
 * needWaitInitialized(false) lets tokens be requested before init.
 */
public class RtbConfig {
    private final PluginConfig2 sharedConfig;
    private final boolean waitForInit;

    private RtbConfig(RtbConfigBuilder builder) {
        this.sharedConfig = builder.sharedConfig;
        this.waitForInit = builder.waitForInit;
    }

    public PluginConfig2 getSharedConfig() {
        return sharedConfig;
    }

    public boolean needWaitInitialized() {
        return waitForInit;
    }

    public static class RtbConfigBuilder {
        private final PluginConfig2 sharedConfig;
        private boolean waitForInit = true;

        public RtbConfigBuilder(PluginConfig2 sharedConfig) {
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
