/*
 * Maps each ad network to its NetworkAdapter, a bundle of factories for that network's init,
 * banner, interstitial and rewarded adapters, plus optional RTB and waterfall-middleware
 * factories. The static block fills the map once at class load from the two plugin registries,
 * keyed by each adapter's shared-config network. The create methods look up a line item's network
 * and pick the RTB or plain factory by the line item's RTB flag. Other classes iterate getAdapters
 * to build RTB wrappers and middlewares, and the version getters read the shared config.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

final public class AdapterRegistry {
    /**
     * Written only during static initialization; a second adapter for the same network replaces
     * the first, since register keys by network.
     */
    private static final HashMap<Network, NetworkAdapter> adapters = new HashMap<>();

    static {
        register(FacebookPluginRegistry.register());
        register(ApsPluginRegistry.register());
    }

    /**
     * Returns the map's live values view, so iteration follows the HashMap's order, not the
     * registration order.
     */
    static Collection<NetworkAdapter> getAdapters() {
        return adapters.values();
    }

    /**
     * Returns null when no adapter is registered for the network. For an RTB line item the RTB
     * factory is used, which stays at its NONE default unless withRtb was called.
     */
    static BannerNetworkAdapter createBanner(LineItem li, SdkContext context) {
        AdapterRegistry.NetworkAdapter adapter = AdapterRegistry.adapters.get(li.getNetwork());
        if (adapter == null) return null;
        if (li.isRtbLineItem()) {
            return adapter.getRtbBannerFactory().create(li, context);
        } else {
            return adapter.getBannerFactory().create(li, context);
        }
    }
    static InterstitialNetworkAdapter createInterstitial(LineItem li, SdkContext context) {
        AdapterRegistry.NetworkAdapter adapter = AdapterRegistry.adapters.get(li.getNetwork());
        if (adapter == null) return null;
        if (li.isRtbLineItem()) {
            return adapter.getRtbInterFactory().create(li, context);
        } else {
            return adapter.getInterFactory().create(li, context);
        }
    }
    /**
     * For an RTB line item on a network registered without withRtb, RewardedAdapter.NONE runs and
     * this returns null, which makes RewardedItem.fromLineItem return null too.
     */
    static RewardedAdapter createRewarded(LineItem li, SdkContext context) {
        AdapterRegistry.NetworkAdapter adapter = AdapterRegistry.adapters.get(li.getNetwork());
        if (adapter == null) return null;
        if (li.isRtbLineItem()) {
            return adapter.getRtbRewardedFactory().create(li, context);
        } else {
            return adapter.getRewardedFactory().create(li, context);
        }
    }

    public static class NetworkAdapter {
        private final SharedPluginConfig sharedConfig;

        private final NetworkPlugin.PluginFactory initFactory;
        private final BannerNetworkAdapter.BannerAdapterFactory bannerFactory;
        private final InterstitialNetworkAdapter.InterstitialAdapterFactory interFactory;
        private final RewardedAdapter.RewardedFactory rewardedFactory;

        /**
         * The RTB and middleware factories start as the NONE placeholders and are replaced only by
         * withRtb or withMiddleware.
         */
        private RtbAdapter.RtbFactory rtbFactory = RtbAdapter.NONE;
        private InterstitialNetworkAdapter.InterstitialAdapterFactory rtbInterFactory = InterstitialNetworkAdapter.NONE;
        private RewardedAdapter.RewardedFactory rtbRewardedFactory = RewardedAdapter.NONE;
        private BannerNetworkAdapter.BannerAdapterFactory rtbBannerFactory = BannerNetworkAdapter.NONE;
        private WaterfallMiddleware.Factory middleware = WaterfallMiddleware.NONE;

        public NetworkAdapter(SharedPluginConfig sharedConfig, NetworkPlugin.PluginFactory initFactory, BannerNetworkAdapter.BannerAdapterFactory bannerFactory, InterstitialNetworkAdapter.InterstitialAdapterFactory interFactory, RewardedAdapter.RewardedFactory rewardedFactory) {
            this.sharedConfig = sharedConfig;
            this.initFactory = initFactory;
            this.bannerFactory = bannerFactory;
            this.interFactory = interFactory;
            this.rewardedFactory = rewardedFactory;
        }

        /**
         * Mutates this adapter and returns it so registration code can chain it after the
         * constructor; all four RTB factories are set together.
         */
        public NetworkAdapter withRtb(
                RtbAdapter.RtbFactory rtbFactory,
                BannerNetworkAdapter.BannerAdapterFactory rtbBannerFactory,
                InterstitialNetworkAdapter.InterstitialAdapterFactory rtbInterFactory,
                RewardedAdapter.RewardedFactory rtbRewardedFactory
        ) {
            this.rtbFactory = rtbFactory;
            this.rtbInterFactory = rtbInterFactory;
            this.rtbRewardedFactory = rtbRewardedFactory;
            this.rtbBannerFactory = rtbBannerFactory;
            return this;
        }

        public NetworkAdapter withMiddleware(WaterfallMiddleware.Factory middleware) {
            this.middleware = middleware;
            return this;
        }

        public SharedPluginConfig getSharedConfig() {
            return sharedConfig;
        }

        public NetworkPlugin.PluginFactory getInitFactory() {
            return initFactory;
        }

        public InterstitialNetworkAdapter.InterstitialAdapterFactory getInterFactory() {
            return interFactory;
        }

        public RewardedAdapter.RewardedFactory getRewardedFactory() {
            return rewardedFactory;
        }

        public BannerNetworkAdapter.BannerAdapterFactory getBannerFactory() {
            return bannerFactory;
        }

        public RtbAdapter.RtbFactory getRtbFactory() { return rtbFactory; }

        public InterstitialNetworkAdapter.InterstitialAdapterFactory getRtbInterFactory() { return rtbInterFactory; }

        public RewardedAdapter.RewardedFactory getRtbRewardedFactory() { return rtbRewardedFactory; }

        public BannerNetworkAdapter.BannerAdapterFactory getRtbBannerFactory() { return rtbBannerFactory; }

        public WaterfallMiddleware.Factory getMiddleware() { return middleware; }
    }

    private static void register(NetworkAdapter adapter) {
        adapters.put(adapter.getSharedConfig().getPluginNetwork(), adapter);
    }

    /**
     * Yields 0 for a network with no registered adapter; getNetworkSdkVersion below yields null in
     * that case.
     */
    public static int getPluginVersion(Network network) {
        NetworkAdapter adapter = adapters.get(network);
        if (adapter == null) return 0;
        return adapter.getSharedConfig().getPluginVersion();
    }

    public static String getNetworkSdkVersion(Network network) {
        NetworkAdapter adapter = adapters.get(network);
        if (adapter == null) return null;
        return adapter.getSharedConfig().getSdkVersion();
    }

    /**
     * Получить весь список доступных рекламных сетей
     *
     * @return список всех доступных рекламных сетей
     */
    public static List<SharedPluginConfig> getAdNetworksList() {
        // Builds a new list on each call, holding the adapters' shared configs in map iteration
        // order.
        ArrayList<SharedPluginConfig> pluginConfigs = new ArrayList<>();
        for (NetworkAdapter adapter : getAdapters()) {
            pluginConfigs.add(adapter.sharedConfig);
        }
        return pluginConfigs;
    }
}
