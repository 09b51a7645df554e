/*
 * Wraps each network's RTB adapter so that token requests can first wait for that network's init.
 * getList builds the wrappers once from the registry's RTB factories and caches them statically.
 * getToken either defers to tokenCallback through the init manager or calls the adapter at once,
 * and always hands back a Future.
 */
package unnamed;

import by.saygames.med.async.AlreadyFinishedException;
import by.saygames.med.async.Result;
import by.saygames.med.common.InitManager;
import by.saygames.med.plugins.RtbPluginNotInitializedException;

import java.util.ArrayList;

final public class RtbAdapterWrapper {
    private static ArrayList<RtbAdapterWrapper> instances = null;

    public static ArrayList<RtbAdapterWrapper> getList(PluginContext adContext) {
        // Built on the first call only; later calls return the same list and ignore their
        // argument, so every wrapper keeps the first context. Networks whose RTB factory returns
        // null, such as the NONE default, get no wrapper.
        if (instances == null) {
            instances = new ArrayList<>();
            for (AdapterRegistry.NetworkAdapter adapter : AdapterRegistry.getAdapters()) {
                RtbAdapter rtbAdapter = adapter.getRtbFactory().create(adContext.pluginDeps);
                if (rtbAdapter != null) {
                    instances.add(new RtbAdapterWrapper(rtbAdapter, adContext));
                }
            }
        }
        return instances;
    }

    private final PluginContext adContext;
    private final RtbAdapter adapter;

    private RtbAdapterWrapper(RtbAdapter adapter, PluginContext adContext) {
        this.adapter = adapter;
        this.adContext = adContext;
    }

    public Future<Token> getToken() {
        // With waiting on, the returned future settles only after init finishes. Without it, a
        // synchronous exception from the adapter becomes a rejected future instead of escaping.
        if (adapter.getConfig().needWaitInitialized()) {
            Promise<Token> promise = new Promise<>(adContext.handler);
            adContext.initManager.runWhenInitFinished(getNetwork(), tokenCallback(promise));
            return promise.getFuture();

        } else {
            try {
                return adapter.getToken();
            } catch (Exception ex) {
                return Futures.reject(ex, adContext.handler);
            }
        }
    }

    private InitManager.InitCallback tokenCallback(final Promise<Token> promise) {
        return new InitManager.InitCallback() {
            @Override
            public void call(boolean adnInited) {
                try {
                    // A failed init rejects with RtbPluginNotInitializedException; otherwise the
                    // adapter's token result, success or error, settles the promise.
                    if (adnInited) {
                        adapter.getToken().then(new Continuation<Token, Void>() {
                            @Override
                            public Result<Void> map(Token value) throws Exception {
                                promise.resolve(value);
                                return empty();
                            }

                            @Override
                            public Result<Void> recover(Exception ex) throws Exception {
                                promise.reject(ex);
                                return empty();
                            }
                        });
                    } else {
                        promise.reject(new RtbPluginNotInitializedException(getNetwork()));
                    }
                } catch (Exception ex) {
                    // Rejection can itself throw AlreadyFinishedException when the promise was
                    // already settled; in that case both exceptions are logged instead.
                    try {
                        promise.reject(ex);
                    } catch (AlreadyFinishedException e) {
                        adContext.serverLog.logException(getNetwork(), ex, "RtbAdapter.getToken");
                        adContext.serverLog.logException(getNetwork(), e, "RtbAdapter.getToken.reject");
                    }
                }
            }
        };
    }

    public Network getNetwork() {
        return adapter.getConfig().getSharedConfig().getPluginNetwork();
    }
}
