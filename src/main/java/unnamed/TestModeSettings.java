package unnamed;

import by.saygames.med.AdType;

import java.util.EnumSet;

/**
 * Networks in test mode load the network's test ads instead of real ones.
 */
public final class TestModeSettings {
    private static final EnumSet<Network> testNetworks = EnumSet.noneOf(Network.class);

    public static synchronized void setNetworkInTestMode(Network network, boolean testMode) {
        if (testMode) {
            testNetworks.add(network);
        } else {
            testNetworks.remove(network);
        }
    }

    public static synchronized boolean isNetworkInTestMode(Network network) {
        return testNetworks.contains(network);
    }

    /**
     * Facebook's test ad types, put before the placement id.
     */
    public static String getFacebookPlacementPrefix(AdType adType) {
        return adType == AdType.Rewarded ? "VID_HD_16_9_46S_APP_INSTALL#" : "IMG_16_9_APP_INSTALL#";
    }
}
