/*
 * Drives one rewarded line item through fetch and show, turning the network adapter's callbacks
 * into AdEvents emissions. fetch waits for the network's init through the init manager, then
 * initCallback starts the adapter fetch, while a FetchTimeout can fail it. show starts a ShowGuard
 * and calls the adapter, whose callbacks come back to this object. Each callback checks state on
 * the thread where it arrives, then does its real work in a Runnable given to the task handler.
 * State moves from Idle to Fetch, Show and Finished, or to Dismissed when dismiss is called.
 */
package unnamed;

import by.saygames.med.common.InitManager;
import by.saygames.med.plugins.AdapterState;
import by.saygames.med.plugins.ShowGuard;

final public class RewardedItem implements ItemListener, RewardedAdapter.RewardedCallback {
    /**
     * Passed to adapter.fetch in place of this; it forwards every fetch callback back to this
     * item.
     */
    private final ItemListener.ForwardingItemListener itemListener = new ItemListener.ForwardingItemListener(this);

    private final RewardedAdapter adapter;
    private final LineItem item;
    private final PluginContext adContext;
    private final AdEvents events;

    /**
     * ready and state are volatile because adapter callbacks read or write them on their own
     * thread before posting. rewardGiven and the two timer fields are touched by the posted
     * Runnables and by fetch, show and dismiss.
     */
    private volatile boolean ready = false;
    private volatile AdapterState state = AdapterState.Idle;
    private boolean rewardGiven = false;
    private FetchTimeout fetchTimer = null;
    private ShowGuard showGuard = null;

    private RewardedItem(RewardedAdapter adapter, LineItem item, PluginContext adContext, AdEvents events) {
        this.adapter = adapter;
        this.item = item;
        this.adContext = adContext;
        this.events = events;
    }

    public static RewardedItem fromLineItem(LineItem li, PluginContext adContext, AdEvents events) {
        RewardedAdapter adapter = AdapterRegistry.createRewarded(li, adContext.pluginDeps);
        if (adapter == null) return null;
        return new RewardedItem(adapter, li, adContext, events);
    }

    /**
     * Sets Fetch before starting the timeout. startFetchTimeout also cancels any timer or guard
     * left from earlier, and the adapter's own fetch is deferred until the network's init
     * finishes.
     */
    public void fetch() {
        state.logIllegalState(item, adContext.serverLog, "RewardedAdapter.fetch", AdapterState.Idle);
        state = AdapterState.Fetch;
        startFetchTimeout();
        events.emitItemAttempt(item);
        adContext.initManager.runWhenInitFinished(item.getNetwork(), initCallback);
    }

    public boolean canShowAd() {
        // True only after itemReady was handled and while state sorts before Show in
        // AdapterState's order, so it turns false once show sets Show.
        return ready && state.compareTo(AdapterState.Show) < 0;
    }

    public void show() {
        state.logIllegalState(item, adContext.serverLog, "RewardedAdapter.show", AdapterState.Idle, AdapterState.Fetch);

        // The guard starts before adapter.show so it covers the whole show. A synchronous
        // exception stops the guard and is reported as show failure code 100, which also emits
        // item consumed.
        try {
            state = AdapterState.Show;
            startShowGuard();
            adapter.show(this);
        } catch (Exception ex) {
            adContext.serverLog.logException(item, ex, adapter.getClass().getSimpleName() + ".show");
            stopShowGuard();
            rewardedShowFailed(100, ex.toString());
        }
    }

    public String getItemId() {
        return item.getId();
    }

    @Override
    public void itemReady() {
        state.logIllegalState(item, adContext.serverLog,
                "RewardedAdapter.itemReady " + adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Finished, AdapterState.Dismissed);

        // Cancels the fetch timer, then emits ready at most once; a ready is dropped when state
        // already reports finished.
        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();

                if (ready) return;
                if (state.isFinished()) return;

                ready = true;
                events.emitItemReady(item);
            }
        });
    }

    @Override
    public void itemExpired() {
        // Cleared at once, before posting, so canShowAd turns false without waiting for the
        // handler.
        ready = false;

        state.logIllegalState(item, adContext.serverLog,
                "RewardedAdapter.itemExpired " + adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Dismissed);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();

                // The first terminal callback handled moves state to Finished and emits. Later
                // ones still cancel the timer but emit nothing while state reports finished.
                if (state.isFinished()) return;

                state = AdapterState.Finished;
                events.emitItemExpired(item);
            }
        });
    }

    @Override
    public void itemFailed(final int errorCode, final String debugMessage) {
        ready = false;

        state.logIllegalState(item, adContext.serverLog,
                "RewardedAdapter.itemFailed " + adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Finished, AdapterState.Dismissed);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();

                // Follows the same terminal rule as itemExpired.
                if (state.isFinished()) return;

                state = AdapterState.Finished;
                events.emitItemError(item, errorCode, debugMessage);
            }
        });

    }

    @Override
    public void itemNoFill() {
        ready = false;

        state.logIllegalState(item, adContext.serverLog,
                "RewardedAdapter.itemNoFill " + adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Finished, AdapterState.Dismissed);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();

                if (state.isFinished()) return;

                state = AdapterState.Finished;
                events.emitItemNoFill(item);
            }
        });
    }

    @Override
    public void rewardedShowRequested() {
        state.logIllegalState(item, adContext.serverLog,
                "RewardedAdapter.rewardedShowRequested " + adapter.getClass().getSimpleName(),
                AdapterState.Show);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // The guard hears each show step even when the item is already finished; only the
                // event emission is skipped.
                if (showGuard != null) {
                    showGuard.onAdShowRequested();
                }

                if (state.isFinished()) return;

                events.emitShowRequested(item);
            }
        });
    }

    @Override
    public void rewardedShowStarted() {
        state.logIllegalState(item, adContext.serverLog,
                "RewardedAdapter.rewardedShowStarted " + adapter.getClass().getSimpleName(),
                AdapterState.Show);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                if (showGuard != null) {
                    showGuard.onAdShowStarted();
                }

                if (state.isFinished()) return;

                events.emitShowStarted(item);
            }
        });
    }

    @Override
    public void rewardedClicked() {
        state.logIllegalState(item, adContext.serverLog,
                "RewardedAdapter.rewardedClicked " + adapter.getClass().getSimpleName(),
                AdapterState.Show, AdapterState.Finished, AdapterState.Dismissed);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // Clicks are emitted in every state, including after finish or dismiss.
                events.emitClick(item);
            }
        });
    }

    @Override
    public void rewardedGot() {
        state.logUnexpectedState(item, adContext.serverLog,
                "RewardedAdapter.rewardedShown " + adapter.getClass().getSimpleName(),
                AdapterState.Show);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // With a guard present, the guard tracks the reward. Without one, a repeat call is
                // logged as error -901 before being ignored below.
                if (showGuard != null) {
                    showGuard.onAdRewarded();
                } else if (rewardGiven) {
                    String message = String.format("RewardedAdapter.rewardedGot was called twice. %s", item.toString());
                    adContext.serverLog.logError(item, -901, message);
                }

                // The reward is emitted once and never after dismiss. Finished does not block it,
                // so a reward that arrives after rewardedDismissed was handled is still delivered.
                if (state == AdapterState.Dismissed) return;
                if (rewardGiven) return;
                rewardGiven = true;

                events.emitRewarded(item);
            }
        });
    }

    @Override
    public void rewardedDismissed() {
        state.logUnexpectedState(item, adContext.serverLog,
                "RewardedAdapter.rewardedDismissed " + adapter.getClass().getSimpleName(),
                AdapterState.Show);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // Tells the guard and then releases it; a dismissal forced by the guard arrives
                // here with showGuard already null.
                if (showGuard != null) {
                    showGuard.onAdDismissed();
                    stopShowGuard();
                }

                if (state.isFinished()) return;

                state = AdapterState.Finished;
                // The dismissed and consumed events wait until the app is in the foreground;
                // dismissTask rechecks state in case dismiss ran in between.
                adContext.lifecycle.runWhenForeground(dismissTask);
            }
        });

    }

    @Override
    public void rewardedShowFailed(final int errorCode, final String debugMessage) {
        state.logUnexpectedState(item, adContext.serverLog,
                "RewardedAdapter.rewardedShowFailed " + adapter.getClass().getSimpleName(),
                AdapterState.Show);

        adContext.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                stopShowGuard();

                if (state.isFinished()) return;

                state = AdapterState.Finished;
                // A failed show also emits item consumed, just as the dismiss path does.
                events.emitShowFailed(item, errorCode, debugMessage);
                events.emitItemConsumed(item);
            }
        });

    }

    private final Runnable dismissTask = new Runnable() {
        public void run() {
            if (state == AdapterState.Dismissed) return;

            events.emitDismissed(item);
            events.emitItemConsumed(item);
        }
    };

    /**
     * Runs directly, not on the handler. Setting Dismissed stops a pending dismissTask and any
     * later reward emission, and the init callback is unregistered from the init manager.
     */
    public void dismiss() {
        state = AdapterState.Dismissed;
        adContext.initManager.forget(item.getNetwork(), initCallback);
        cancelTimers();
    }

    private final InitManager.InitCallback initCallback = new InitManager.InitCallback() {
        @Override
        public void call(boolean isInitialized) {
            // A failed init is reported as no fill, and a synchronous fetch exception is logged
            // and reported as failure code 100; both cancel the timer first.
            if (!isInitialized) {
                cancelFetchTimeout();
                itemNoFill();
                return;
            }
            try {
                adapter.fetch(itemListener);
            } catch (final Exception ex) {
                adContext.serverLog.logException(item, ex, adapter.getClass().getSimpleName() + ".fetch");
                cancelFetchTimeout();
                itemFailed(100, ex.toString());
            }
        }
    };

    /**
     * Calls cancelTimers first, so after either start method at most one FetchTimeout or ShowGuard
     * is held.
     */
    private void startFetchTimeout() {
        cancelTimers();
        fetchTimer = new FetchTimeout(item, adContext, fetchTimeoutListener);
    }

    private void cancelFetchTimeout() {
        if (fetchTimer != null) {
            fetchTimer.dismiss();
            fetchTimer = null;
        }
    }

    private final FetchTimeout.FetchTimeoutListener fetchTimeoutListener = new FetchTimeout.FetchTimeoutListener() {
        @Override
        public void onFetchTimeout(int errorCode, String debugMessage) {
            // A timeout is reported as an ordinary fetch failure with the timer's code.
            itemFailed(errorCode, debugMessage);
        }
    };

    private void startShowGuard() {
        cancelTimers();
        showGuard = new ShowGuard(item, adContext, showGuardListener);
    }

    private void stopShowGuard() {
        if (showGuard != null) {
            showGuard.cancel();
            showGuard = null;
        }
    }

    private void cancelTimers() {
        cancelFetchTimeout();
        stopShowGuard();
    }

    private final ShowGuard.Listener showGuardListener = new ShowGuard.Listener() {
        @Override
        public void onShowError(int errorCode, String debugMessage) {
            // Both guard paths release the guard before reporting, so a forced dismissal does not
            // call the guard's onAdDismissed.
            stopShowGuard();
            rewardedShowFailed(errorCode, debugMessage);
        }

        @Override
        public void onForceDismiss() {
            stopShowGuard();
            rewardedDismissed();
        }
    };
}
