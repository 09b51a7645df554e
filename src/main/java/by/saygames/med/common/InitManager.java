/*
 * Starts each network plugin's init and records whether it succeeded, so later code can wait on a
 * network. initNetworks gives every initializer the shared initCallback, and that callback calls
 * finish. finish stores the outcome in results and hands it to any callbacks that
 * runWhenInitFinished queued in waiting. The instance lock guards both maps, but callbacks are
 * invoked outside it.
 */
package by.saygames.med.common;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.Network;
import unnamed.NetworkInitializer;
import unnamed.PluginContext;

/**
 * Starts every network's init and keeps each result, so line items and token requests can wait
 * for their network.
 */
public final class InitManager {
    private final PluginContext context;
    private final HashMap<Network, Boolean> results = new HashMap<>();
    private final HashMap<Network, ArrayList<InitCallback>> waiting = new HashMap<>();

    public InitManager(PluginContext context) {
        this.context = context;
    }

    /**
     * Starts the init of every network plugin. A plugin that needs the app started waits until
     * the app is in the foreground.
     */
    public void initNetworks() {
        for (final NetworkInitializer initializer : NetworkInitializer.getList(context)) {
            Runnable start = new Runnable() {
                @Override
                public void run() {
                    initializer.init(initCallback);
                }
            };
            if (initializer.needsAppStarted()) {
                context.lifecycle.runWhenForeground(start);
            } else {
                start.run();
            }
        }
    }

    /**
     * Calls back at once when the network's init has ended, else when it ends.
     */
    public void runWhenInitFinished(Network network, InitCallback callback) {
        Boolean result;
        // The lookup and the enqueue share one lock with finish, so a callback cannot be queued
        // after finish has already drained the list, where it would never be called.
        synchronized (this) {
            result = results.get(network);
            if (result == null) {
                ArrayList<InitCallback> callbacks = waiting.get(network);
                if (callbacks == null) {
                    callbacks = new ArrayList<>();
                    waiting.put(network, callbacks);
                }
                callbacks.add(callback);
                return;
            }
        }
        // Invoked after the lock is released, so the callback runs without holding this manager's
        // lock.
        callback.call(result);
    }

    /**
     * Removes a queued callback so it is not called when init ends. Once the network has finished,
     * its list is gone and this does nothing.
     */
    public synchronized void forget(Network network, InitCallback callback) {
        ArrayList<InitCallback> callbacks = waiting.get(network);
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    private void finish(Network network, boolean initialized) {
        ArrayList<InitCallback> callbacks;
        synchronized (this) {
            // A second finish for the same network overwrites the stored result. Callbacks drained
            // by the first finish are not called again.
            results.put(network, initialized);
            callbacks = waiting.remove(network);
        }
        if (callbacks != null) {
            for (InitCallback callback : callbacks) {
                callback.call(initialized);
            }
        }
    }

    /**
     * One instance serves every plugin, because the network is read from the initializer that
     * reports.
     */
    private final NetworkInitializer.InitCallback initCallback = new NetworkInitializer.InitCallback() {
        @Override
        public void onInitialized(NetworkInitializer networkInitializer) {
            finish(networkInitializer.getPluginNetwork(), true);
        }

        @Override
        public void onError(NetworkInitializer networkInitializer) {
            finish(networkInitializer.getPluginNetwork(), false);
        }
    };

    public interface InitCallback {
        void call(boolean isInitialized);
    }
}
