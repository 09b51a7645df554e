/*
 * Initializes the Facebook Audience Network SDK, keeps advertiser-id collection in step with the
 * host's privacy consent, and reports success or failure to the init listener; the plugin config
 * marks the network as needing no configuration.
 */
package unnamed;

import com.facebook.FacebookSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.google.gson.JsonObject;

final class FacebookSdkInitializer implements NetworkPlugin {
    static final NetworkPlugin.PluginFactory factory = new NetworkPlugin.PluginFactory() {
        @Override
        public NetworkPlugin create(SdkContext sdkContext) {
            return new FacebookSdkInitializer(sdkContext);
        }
    };

    private final SdkContext context;
    private final PluginConfig config;

    private FacebookSdkInitializer(SdkContext context) {
        this.context = context;
        this.config = new PluginConfig.PluginConfigBuilder(FacebookPluginRegistry.pluginConfig)
                .needsConfiguration(false)
                .build();
    }

    @Override
    public PluginConfig getConfig() {
        return config;
    }

    @Override
    public void init(JsonObject config, final NetworkPlugin.InitListener initListener) {
        try {
            PrivacyConsent.ConsentListener consentListener = new PrivacyConsent.ConsentListener() {
                @Override
                public void onConsentChanged() {
                    FacebookSdk.setAdvertiserIDCollectionEnabled(context.privacy.canCollectPersonalInfo());
                }
            };
            context.privacy.addConsentListener(consentListener);
            // This is invoked once by hand so the current consent applies before the SDK
            // initializes, not only on the next change.
            consentListener.onConsentChanged();
            AudienceNetworkAds.initialize(context.contextReference.getAppContext());
            initListener.onInitialized();
        } catch (Exception e) {
            // Any exception, from the consent call or from initialization, is reported with code
            // 2, an empty message and the cause.
            initListener.onError(2, "", e);
        }
    }
}
