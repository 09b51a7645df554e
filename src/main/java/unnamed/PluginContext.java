package unnamed;

import by.saygames.med.common.InitManager;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * What the line item wrappers work with: the caller's SdkContext, its parts under short names, the
 * init manager and the networks' init configs.
 */
public final class PluginContext {
    public final SdkContext pluginDeps;
    public final InitManager initManager;
    public final EventLogger serverLog;
    public final TaskHandler handler;
    public final MainThreadHandler mainHandler;
    public final PrivacyConsent privacy;
    public final ForegroundTracker lifecycle;
    public final Config config;

    public PluginContext(SdkContext pluginDeps, Config config) {
        this.pluginDeps = pluginDeps;
        this.serverLog = pluginDeps.log;
        this.handler = pluginDeps.handler;
        this.mainHandler = pluginDeps.mainHandler;
        this.privacy = pluginDeps.privacy;
        this.lifecycle = pluginDeps.lifecycle;
        this.config = config;
        this.initManager = new InitManager(this);
    }

    /**
     * The init config of each network, as the server sent it.
     */
    public static final class Config {
        private final Map<Network, JsonObject> initConfigs;

        public Config(Map<Network, JsonObject> initConfigs) {
            this.initConfigs = new HashMap<>(initConfigs);
        }

        /**
         * Returns null when no config was given for the network.
         */
        public JsonObject getInitConfig(Network network) {
            return initConfigs.get(network);
        }
    }
}
