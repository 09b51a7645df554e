/*
 * Wraps one interstitial network adapter for a single line item and turns its load and show
 * callbacks into AdEvents under an AdapterState. fetch starts a FetchTimeout and waits on the
 * InitManager; initCallback then calls adapter.fetch, and the ItemListener methods cancel the
 * timeout and emit either one ready event or one terminal event. show replaces the timeout with a
 * ShowGuard and passes this object to the adapter as its InterstitialListener; the guard can
 * itself report a show error or force a dismiss. Each callback's state check and emit run inside a
 * runnable handed to context.handler.tryDeliverImmediate, and the dismissed events also wait until
 * the app is in the foreground.
 */
package unnamed;

import by.saygames.med.common.InitManager;
import by.saygames.med.plugins.AdapterState;
import by.saygames.med.plugins.ShowGuard;

public final class InterstitialAdapterItem implements InterstitialNetworkAdapter.InterstitialListener, ItemListener {
    // region === Fields
    private final ItemListener.ForwardingItemListener callbacks = new ItemListener.ForwardingItemListener(this);

    private final InterstitialNetworkAdapter adapter;
    private final LineItem lineItem;
    private final PluginContext context;
    private final AdEvents events;

    /**
     * Volatile because canShowAd and the state logging at the top of each callback read it outside
     * the handler runnables.
     */
    private volatile AdapterState state = AdapterState.Idle;
    /**
     * Set inside the ready runnable, but cleared directly on the calling thread by the expired,
     * failed and no-fill callbacks, so canShowAd turns false before their runnables run.
     */
    private volatile Boolean ready = false;
    /**
     * At most one of fetchTimeout and showGuard is live at a time, because starting either one
     * calls cancelAll.
     */
    private FetchTimeout fetchTimeout = null;
    private ShowGuard showGuard = null;
    // endregion

    // region === Constructors
    private InterstitialAdapterItem(InterstitialNetworkAdapter adapter, LineItem lineItem, PluginContext context, AdEvents events) {
        this.adapter = adapter;
        this.lineItem = lineItem;
        this.context = context;
        this.events = events;
    }
    // endregion

    // region === Factory
    public static InterstitialAdapterItem fromLineItem(LineItem lineItem, PluginContext context, AdEvents events) {
        // Null when the registry gives no adapter for this line item, so callers must check the
        // result.
        InterstitialNetworkAdapter adapter = AdapterRegistry.createInterstitial(lineItem, context.pluginDeps);
        if (adapter == null) {
            return null;
        }
        return new InterstitialAdapterItem(adapter, lineItem, context, events);
    }
    // endregion

    // region === public API
    public void fetch() {
        // Checks the current state against Idle and may write to the server log; the fetch goes
        // ahead whatever the result.
        this.state.logIllegalState(this.lineItem, this.context.serverLog, "InterstitialAdapter.fetch", AdapterState.Idle);

        this.state = AdapterState.Fetch;
        // Started before waiting on network init, so init time counts toward the same deadline.
        startFetchTimeout();

        this.events.emitItemAttempt(this.lineItem);
        this.context.initManager.runWhenInitFinished(this.lineItem.getNetwork(), initCallback);
    }

    public boolean canShowAd() {
        // True only after a ready event and while state sorts before Show in AdapterState's
        // declaration order; once show() sets Show, the comparison gives 0 and the result is
        // false.
        return this.ready && this.state.compareTo(AdapterState.Show) < 0;
    }

    public void show() {
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.show", AdapterState.Idle, AdapterState.Fetch);

        try {
            // State moves to Show before the adapter is called, so any callback the adapter makes
            // from inside show already sees Show.
            this.state = AdapterState.Show;
            // startShowGuard also cancels any fetch timeout that is still running.
            startShowGuard();
            this.adapter.show(this);
        }
        catch (Exception e) {
            this.context.serverLog.logException(this.lineItem, e, this.adapter.getClass().getSimpleName() + ".show");
            // The guard is stopped first, and the exception is then reported as a show failure
            // with code 100, which emits showFailed and itemConsumed.
            stopShowGuard();
            interstitialShowFailed(100, e.toString());
        }
    }

    public String getItemId() {
        return this.lineItem.getId();
    }
    // endregion

    // region === ItemListener
    @Override
    public void itemReady() {
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.itemReady " + this.adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Finished, AdapterState.Dismissed);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // Cancelling before the checks stops the timer even for a duplicate or late ready.
                cancelFetchTimeout();
                // ready makes the ready event one-shot; only expiry, failure or no fill reset it.
                if (ready) return;
                if (state.isFinished()) return;

                ready = true;
                events.emitItemReady(lineItem);
            }
        });
    }

    @Override
    public void itemExpired() {
        // Cleared synchronously, before the handler runs, so canShowAd stops offering an expired
        // ad at once.
        this.ready = false;
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.itemExpired " + this.adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Dismissed);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();
                if (state.isFinished()) return;

                // Setting Finished lets the isFinished check in later terminal callbacks drop
                // them, so only one terminal event is emitted.
                state = AdapterState.Finished;
                events.emitItemExpired(lineItem);
            }
        });
    }

    @Override
    public void itemFailed(final int code, final String description) {
        this.ready = false;
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.itemFailed " + this.adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Finished, AdapterState.Dismissed);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();
                if (state.isFinished()) return;

                state = AdapterState.Finished;
                events.emitItemError(lineItem, code, description);
            }
        });
    }

    @Override
    public void itemNoFill() {
        this.ready = false;
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.itemNoFill " + this.adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Finished, AdapterState.Dismissed);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();

                if (state.isFinished()) return;
                state = AdapterState.Finished;
                events.emitItemNoFill(lineItem);
            }
        });
    }
    // endregion

    // region === InterstitialListener
    @Override
    public void interstitialShowRequested() {
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.interstitialShowRequested " + this.adapter.getClass().getSimpleName(),
                AdapterState.Show);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // The guard hears about show progress even when state is finished and the event
                // itself is dropped.
                if (showGuard != null) showGuard.onAdShowRequested();
                if (state.isFinished()) return;
                events.emitShowRequested(lineItem);
            }
        });
    }

    @Override
    public void interstitialShowStarted() {
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.interstitialShowStarted " + this.adapter.getClass().getSimpleName(),
                AdapterState.Show);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                if (showGuard != null) showGuard.onAdShowStarted();
                if (state.isFinished()) return;
                events.emitShowStarted(lineItem);
            }
        });
    }

    @Override
    public void interstitialClicked() {
        this.state.logIllegalState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.interstitialClicked " + this.adapter.getClass().getSimpleName(),
                AdapterState.Show, AdapterState.Finished, AdapterState.Dismissed);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // Clicks skip the finished check and are emitted in any state.
                events.emitClick(lineItem);
            }
        });
    }

    @Override
    public void interstitialDismissed() {
        this.state.logUnexpectedState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.interstitialDismissed " + this.adapter.getClass().getSimpleName(),
                AdapterState.Show);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // When onForceDismiss led here, it already stopped the guard, so this branch is
                // skipped and only a dismiss from the adapter reaches the guard.
                if (showGuard != null) {
                    showGuard.onAdDismissed();
                    stopShowGuard();
                }

                if (state.isFinished()) return;
                state = AdapterState.Finished;
                // The dismissed and consumed events wait in dismissRunnable until the app is in
                // the foreground, but state is set to Finished now, so a repeated dismiss callback
                // stops at the check above.
                context.lifecycle.runWhenForeground(dismissRunnable);
            }
        });
    }

    @Override
    public void interstitialShowFailed(final int code, final String description) {
        this.state.logUnexpectedState(this.lineItem, this.context.serverLog,
                "InterstitialAdapter.interstitialShowFailed " + this.adapter.getClass().getSimpleName(),
                AdapterState.Show);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // The guard is stopped whether or not the failure is then reported.
                stopShowGuard();
                if (state.isFinished()) return;
                state = AdapterState.Finished;
                // A show failure emits showFailed and then itemConsumed, the same consumed event a
                // normal dismiss emits.
                events.emitShowFailed(lineItem, code, description);
                events.emitItemConsumed(lineItem);
            }
        });
    }
    // endregion

    public void dismiss() {
        this.state = AdapterState.Dismissed;
        // Forgetting initCallback keeps a later network init from calling adapter.fetch, and
        // cancelAll clears both the timeout and the show guard.
        this.context.initManager.forget(this.lineItem.getNetwork(), this.initCallback);
        cancelAll();
    }

    // region === Callbacks
    private final InitManager.InitCallback initCallback = new InitManager.InitCallback() {
        @Override
        public void call(boolean isInitialized) {
            if (isInitialized) {
                try {
                    // The adapter reports to the forwarding wrapper, not to this object directly.
                    adapter.fetch(callbacks);
                }
                catch (Exception e) {
                    context.serverLog.logException(lineItem, e, adapter.getClass().getSimpleName() + ".fetch");
                    // Cancelled here so the timer stops immediately rather than only when
                    // itemFailed's runnable runs.
                    cancelFetchTimeout();
                    itemFailed(100, e.toString());
                }
            }
            else {
                // A network whose init failed is reported as no fill, not as an error.
                cancelFetchTimeout();
                InterstitialAdapterItem.this.itemNoFill();
            }
        }
    };

    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // dismiss() may run between the adapter's dismiss and the app's return to the
            // foreground; in that case neither event is emitted.
            if (state == AdapterState.Dismissed) return;
            events.emitDismissed(lineItem);
            events.emitItemConsumed(lineItem);
        }
    };

    private final FetchTimeout.FetchTimeoutListener fetchTimeoutListener = new FetchTimeout.FetchTimeoutListener() {
        @Override
        public void onFetchTimeout(int code, String description) {
            itemFailed(code, description);
        }
    };

    private final ShowGuard.Listener showGuardListener = new ShowGuard.Listener() {
        @Override
        public void onShowError(int code, String description) {
            // The guard is stopped before forwarding, so interstitialShowFailed's own
            // stopShowGuard finds it already null.
            stopShowGuard();
            interstitialShowFailed(code, description);
        }

        @Override
        public void onForceDismiss() {
            stopShowGuard();
            // A forced dismiss takes the normal dismiss path, but because showGuard is already
            // null the guard's onAdDismissed is not called.
            interstitialDismissed();
        }
    };
    // endregion

    // region === Callbacks management
    private void startFetchTimeout() {
        // Clears any earlier timer and guard, so a repeated fetch never leaves two timers running.
        cancelAll();
        fetchTimeout = new FetchTimeout(lineItem, context, fetchTimeoutListener);
    }

    private void cancelFetchTimeout() {
        if (fetchTimeout != null) {
            fetchTimeout.dismiss();
            fetchTimeout = null;
        }
    }

    private void startShowGuard() {
        // Replacing a live fetch timeout means a slow load cannot fail the item once showing has
        // begun.
        cancelAll();
        showGuard = new ShowGuard(lineItem, context, showGuardListener);
    }

    private void stopShowGuard() {
        // Does nothing when no guard is running, so its several callers can call it repeatedly.
        if (showGuard != null) {
            showGuard.cancel();
            showGuard = null;
        }
    }

    private void cancelAll() {
        cancelFetchTimeout();
        stopShowGuard();
    }
    // endregion
}
