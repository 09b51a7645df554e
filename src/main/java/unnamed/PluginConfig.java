/*
 * Flags for a network plugin, created only through PluginConfigBuilder because the constructor is
 * private, and with no setters afterwards. NetworkInitializer reads needsConfiguration to decide
 * whether a missing init config is logged as an error.
 */
package unnamed;

public final class PluginConfig {
    private final SharedPluginConfig shared;
    private boolean appStarted;
    private boolean configurationNeeded;

    private PluginConfig(PluginConfigBuilder builder) {
        this.shared = builder.shared;
        this.appStarted = builder.appStarted;
        this.configurationNeeded = builder.configurationNeeded;
    }

    public boolean needsAppStarted() {
        return this.appStarted;
    }

    public boolean needsConfiguration() {
        return this.configurationNeeded;
    }

    public SharedPluginConfig getShared() {
        return shared;
    }

    public static class PluginConfigBuilder {
        final SharedPluginConfig shared;
        /**
         * Defaults: the app start is not needed and configuration is, so for a plugin that sets
         * neither flag a missing init config is logged as an error.
         */
        boolean appStarted = false;
        boolean configurationNeeded = true;

        public PluginConfigBuilder(SharedPluginConfig shared) {
            this.shared = shared;
        }

        public PluginConfig build() {
            return new PluginConfig(this);
        }

        public PluginConfigBuilder needsAppStarted(boolean appStarted) {
            this.appStarted = appStarted;
            return this;
        }

        public PluginConfigBuilder needsConfiguration(boolean configurationNeeded) {
            this.configurationNeeded = configurationNeeded;
            return this;
        }
    }
}
