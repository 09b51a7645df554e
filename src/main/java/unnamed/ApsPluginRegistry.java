/*
 * Registers the APS network: a shared config with a version read by reflection from the APS SDK,
 * plus initializer, banner and interstitial factories, no rewarded support, and one middleware
 * over a static shared state.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ApsPluginRegistry {
    public static final SharedPluginConfig pluginConfig = new SharedPluginConfig(
            Network.APS,
            2020063001,
            readApsSdkVersion());

    static final MiddlewareState middlewareState = new MiddlewareState();

    public static AdapterRegistry.NetworkAdapter register() {
        return new AdapterRegistry.NetworkAdapter(
                pluginConfig,
                ApsSdkInitializer.factory,
                ApsBannerAdapter.factory,
                ApsInterstitialAdapter.factory,
                RewardedAdapter.NONE
        ).withMiddleware(new AdMiddleware(middlewareState));
    }

    private static String readApsSdkVersion()  {
        try {
            final Class<?> constants = Class.forName("com.amazon.device.ads.DtbConstants");
            Field versionField = constants.getDeclaredField("SDK_VERSION");
            versionField.setAccessible(true);
            return (String) versionField.get(null);
        } catch (Exception e) {
            // This runs during static initialization, so a missing class or field makes loading
            // this class fail with an initializer error.
            throw new RuntimeException("Can't get APS SDK version", e);
        }
    }
}
