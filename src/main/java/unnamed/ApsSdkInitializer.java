package unnamed;

import com.amazon.device.ads.AdRegistration;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Registers the app key of APS's init config; without one, init fails with code 1.
 */
final class ApsSdkInitializer implements NetworkPlugin {
    static final NetworkPlugin.PluginFactory factory = new NetworkPlugin.PluginFactory() {
        @Override
        public NetworkPlugin create(SdkContext sdkContext) {
            return new ApsSdkInitializer(sdkContext);
        }
    };

    private static final String appKeyField = "appKey";

    private final SdkContext context;
    private final PluginConfig config;

    private ApsSdkInitializer(SdkContext context) {
        this.context = context;
        // Keeps the builder's default: APS needs configuration, so a missing init config is
        // logged (-100) before init runs with an empty one.
        this.config = new PluginConfig.PluginConfigBuilder(ApsPluginRegistry.pluginConfig).build();
    }

    @Override
    public PluginConfig getConfig() {
        return config;
    }

    @Override
    public void init(JsonObject initConfig, NetworkPlugin.InitListener initListener) {
        try {
            JsonElement appKey = initConfig.get(appKeyField);
            if (appKey == null || !appKey.isJsonPrimitive() || appKey.getAsString().isEmpty()) {
                initListener.onError(1, "APS init config has no appKey", null);
                return;
            }
            AdRegistration.getInstance(appKey.getAsString(), context.contextReference.getAppContext());
            initListener.onInitialized();
        } catch (Exception e) {
            // Like FacebookSdkInitializer: any exception is reported as code 2 with an empty
            // message.
            initListener.onError(2, "", e);
        }
    }
}
