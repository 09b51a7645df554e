/*
 * Registers the Facebook network with factories for initialization, banners, interstitials and
 * rewarded ads, plus a bidding set with a token provider and no banner bidding. It also holds the
 * helpers that translate SDK errors for the adapters.
 */
package unnamed;

import com.facebook.ads.AdError;

public final class FacebookPluginRegistry {
    /**
     * 3,600,000 ms, or one hour; the adapters use it as the expiry time of a loaded ad.
     */
    static final long adTimeoutMillis = 60 * 60 * 1000;
    private static final long shortTimeoutMillis = 60 * 1000;
    public static final SharedPluginConfig pluginConfig = new SharedPluginConfig(
            Network.Facebook,
            2020042901,
            "5.11.0");

    public static AdapterRegistry.NetworkAdapter register() {
        return new AdapterRegistry.NetworkAdapter(
                pluginConfig,
                FacebookSdkInitializer.factory,
                FacebookBannerAdapter.factory,
                FacebookInterstitialAdapter.factory,
                FacebookRewardedAdapter.factory
        ).withRtb(
                FacebookBidderTokenProvider.factory,
                BannerNetworkAdapter.NONE,
                FacebookInterstitialAdapter.factory,
                FacebookRewardedAdapter.factory);
    }

    static int toErrorCode(AdError adError) {
        int errorCode = adError.getErrorCode();
        // For example, 1002 maps to 3 while 1001 falls to the default 100, even though isNoFill
        // treats both as no fill.
        switch (errorCode) {
            case 1000:
            case 2009:
                return 4;
            case 1002:
                return 3;

            case 7002:
            case 7004:
            case 7001:
                return -900;

            default:
                return 100;
        }
    }

    static String toErrorMessage(AdError adError) {
        return "Facebook error " + adError.getErrorCode() + ": " + adError.getErrorMessage();
    }

    static boolean isNoFill(AdError adError) {
        return (adError.getErrorCode() == 1002)
                || adError.getErrorCode() == 1001;
    }
}
