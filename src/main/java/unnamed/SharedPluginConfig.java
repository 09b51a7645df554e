package unnamed;

/**
 * What every part of one network plugin shares: the network, the plugin's version and the
 * network SDK's version.
 */
public final class SharedPluginConfig {
    private final Network network;
    private final int pluginVersion;
    private final String sdkVersion;

    public SharedPluginConfig(Network network, int pluginVersion, String sdkVersion) {
        this.network = network;
        this.pluginVersion = pluginVersion;
        this.sdkVersion = sdkVersion;
    }

    public Network getPluginNetwork() {
        return network;
    }

    public int getPluginVersion() {
        return pluginVersion;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }
}
