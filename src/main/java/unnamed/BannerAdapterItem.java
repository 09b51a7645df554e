/*
 * Wraps one banner network adapter for a single line item and turns its fetch and show callbacks
 * into AdEvents while tracking an AdapterState. fetch starts a FetchTimeout, then waits on the
 * InitManager for the line item's network. initCallback then calls adapter.fetch, and the adapter
 * reports back through the ItemListener methods, which cancel the timeout and emit ready or a
 * terminal event. show hands the adapter this object as its BannerListener. Every callback's state
 * check and emit run inside a runnable given to context.handler.tryDeliverImmediate, and dismiss
 * drops the pending init callback and the timeout.
 */
package unnamed;

import by.saygames.med.common.InitManager;
import by.saygames.med.plugins.AdapterState;

public final class BannerAdapterItem implements BannerNetworkAdapter.BannerListener, ItemListener {
    /**
     * adapter.fetch receives this wrapper built around the item rather than the item itself.
     */
    private final ItemListener.ForwardingItemListener callbacks = new ItemListener.ForwardingItemListener(this);

    private final BannerNetworkAdapter adapter;
    private final LineItem lineItem;
    private final PluginContext context;
    private final AdEvents events;

    /**
     * Moves from Idle to Fetch in fetch, to Show in show, to Dismissed in dismiss, and to Finished
     * on the first terminal callback; the isFinished checks read it.
     */
    private AdapterState state = AdapterState.Idle;
    private FetchTimeout fetchTimeout = null;
    /**
     * Volatile because bannerShown writes it on the adapter's calling thread, outside any handler
     * runnable, while getBannerSize may read it elsewhere; it stays BannerSize.nil until a banner
     * is shown.
     */
    private volatile BannerSize bannerSize = BannerSize.nil;
    /**
     * Makes the ready event one-shot, so repeated itemReady calls from the adapter emit a single
     * ready event.
     */
    private boolean readyEmitted = false;

    private BannerAdapterItem(BannerNetworkAdapter adapter, LineItem lineItem, PluginContext context, AdEvents events) {
        this.adapter = adapter;
        this.lineItem = lineItem;
        this.context = context;
        this.events = events;
    }

    public static BannerAdapterItem fromLineItem(LineItem lineItem, PluginContext context, AdEvents events) {
        // Returns null when the registry gives no adapter for the line item, so callers must check
        // the result.
        BannerNetworkAdapter adapter = AdapterRegistry.createBanner(lineItem, context.pluginDeps);
        if (adapter == null) {
            return null;
        }
        return new BannerAdapterItem(adapter, lineItem, context, events);
    }

    // public
    public void fetch() {
        this.state = AdapterState.Fetch;
        this.events.emitItemAttempt(this.lineItem);
        // The timer starts before waiting on network init, so a slow init counts toward the same
        // deadline as the adapter's own fetch.
        startFetchTimeout();
        this.context.initManager.runWhenInitFinished(this.lineItem.getNetwork(), this.initCallback);
    }

    public void dismiss() {
        this.state = AdapterState.Dismissed;
        // Forgetting initCallback keeps a network init that finishes later from calling
        // adapter.fetch on a dismissed item.
        this.context.initManager.forget(this.lineItem.getNetwork(), this.initCallback);
        cancelFetchTimeout();
    }

    public void show(ShowParams showParams) {
        try {
            this.state = AdapterState.Show;
            this.adapter.show(showParams, this);
        }
        catch (Exception e) {
            // A throwing adapter is logged and turned into a show failure with code 100, which
            // sets Finished and emits showFailed and then itemConsumed.
            this.context.serverLog.logException(this.lineItem, e, this.adapter.getClass().getSimpleName() + ".show");
            bannerShowFailed(100, e.toString());
        }
    }

    public String getItemId() {
        return this.lineItem.getId();
    }

    public LineItem getLineItem() {
        return lineItem;
    }

    // ItemListener and BannerListener callbacks
    @Override
    public void itemReady() {
        this.state.logIllegalState(this.lineItem, this.context.serverLog, "BannerAdapter.itemReady " + this.adapter.getClass().getSimpleName(),
                AdapterState.Fetch, AdapterState.Finished, AdapterState.Dismissed);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // The timeout is cancelled before the checks, so even a duplicate or late ready
                // stops the timer.
                cancelFetchTimeout();

                if (readyEmitted) return;
                if (state.isFinished()) return;
                readyEmitted = true;
                events.emitItemReady(lineItem);
            }
        });
    }

    @Override
    public void itemFailed(final int code, final String description) {
        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();
                if (state.isFinished()) return;
                // Setting Finished lets the isFinished check in later failed, expired, no-fill or
                // show-failed callbacks drop them, so only one terminal event is emitted.
                state = AdapterState.Finished;
                events.emitItemError(lineItem, code, description);
            }
        });
    }

    @Override
    public void itemExpired() {
        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                cancelFetchTimeout();
                if (state.isFinished()) return;
                state = AdapterState.Finished;
                events.emitItemExpired(lineItem);
            }
        });
    }

    @Override
    public void itemNoFill() {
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

    @Override
    public void bannerShown(int width, int height) {
        // Stored before the handler hop, so getBannerSize reflects the size even when the state
        // check below drops the events.
        this.bannerSize = new BannerSize(width, height);

        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                if (state.isFinished()) return;
                // The listener has only one shown callback, so it yields both the show-requested
                // and show-started events, in that order.
                events.emitShowRequested(lineItem);
                events.emitShowStarted(lineItem);
            }
        });
    }

    @Override
    public void bannerShowFailed(final int code, final String description) {
        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                if (state.isFinished()) return;
                state = AdapterState.Finished;
                events.emitShowFailed(lineItem, code, description);
                events.emitItemConsumed(lineItem);
            }
        });
    }

    @Override
    public void bannerClicked() {
        this.context.handler.tryDeliverImmediate(new Runnable() {
            @Override
            public void run() {
                // Clicks skip the state check and are emitted in any state.
                events.emitClick(lineItem);
            }
        });
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    private final InitManager.InitCallback initCallback = new InitManager.InitCallback() {
        @Override
        public void call(boolean isInitialized) {
            if (isInitialized) {
                try {
                    // The forwarding wrapper, not this, is passed, so the adapter's results come
                    // back through it.
                    adapter.fetch(callbacks);
                }
                catch (Exception e) {
                    context.serverLog.logException(lineItem, e, adapter.getClass().getSimpleName() + ".fetch");
                    // Cancelled here as well, so the timer stops at once rather than only when
                    // itemFailed's runnable runs.
                    cancelFetchTimeout();
                    itemFailed(100, e.toString());
                }
            }
            else {
                // A network that failed to initialise is reported as no fill rather than as an
                // error.
                cancelFetchTimeout();
                BannerAdapterItem.this.itemNoFill();
            }
        }
    };

    private final FetchTimeout.FetchTimeoutListener fetchTimeoutListener = new FetchTimeout.FetchTimeoutListener() {
        @Override
        public void onFetchTimeout(int code, String description) {
            // A fetch timeout is reported through itemFailed, carrying FetchTimeout's code and
            // message.
            itemFailed(code, description);
        }
    };

    private void startFetchTimeout() {
        // Keeps at most one timer: a repeated fetch dismisses the earlier FetchTimeout first.
        cancelFetchTimeout();
        fetchTimeout = new FetchTimeout(lineItem, context, fetchTimeoutListener);
    }

    private void cancelFetchTimeout() {
        // Does nothing when no timer is running, so its many callers can call it repeatedly.
        if (fetchTimeout != null) {
            fetchTimeout.dismiss();
            fetchTimeout = null;
        }
    }
}
