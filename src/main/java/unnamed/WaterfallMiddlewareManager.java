/*
 * Lets registered network plugins rewrite a mediation waterfall. init loads one middleware from
 * each adapter whose factory yields one, and modifyWaterfall collects every middleware's requested
 * changes and applies them to a copy.
 */
package unnamed;

import by.saygames.med.mediation.WaterfallData;

import java.util.ArrayList;

final public class WaterfallMiddlewareManager {
    private final PluginContext adContext;

    private ArrayList<WaterfallMiddleware> middlewares;
    private AdEvents events;

    public WaterfallMiddlewareManager(PluginContext adContext) {
        this.adContext = adContext;
    }

    /**
     * events must be set before loading because each middleware factory receives it. Only the
     * first init loads, so later calls update events here but not in existing middlewares.
     */
    public void init(AdEvents events) {
        this.events = events;
        if (middlewares == null) {
            loadMiddlewares();
        }
    }

    public WaterfallData modifyWaterfall(WaterfallData data) {
        // Before init, this logs error -900 and passes the waterfall through unchanged.
        if (middlewares == null) {
            adContext.serverLog.logError(-900, "WaterfallMiddleware plugins == null");
            return data;
        }

        if (middlewares.isEmpty()) return data;

        WaterfallModifications modifications = new WaterfallModifications();

        // All middlewares record into one shared modifications object. One that throws is logged
        // and the rest still run, and with no changes the same data object is returned.
        for (WaterfallMiddleware middleware : middlewares) {
            try {
                middleware.modifyWaterfall(data, modifications);
            } catch (Exception e) {
                adContext.serverLog.logException(e, middleware.getClass().getSimpleName());
            }
        }

        if (!modifications.isEmpty()) {
            return applyModifications(data, modifications);
        }
        return data;
    }

    private WaterfallData applyModifications(WaterfallData data, WaterfallModifications modifications) {
        // The new WaterfallData keeps the input's id, ad type and walk strategy, with only the
        // line items changed.
        ArrayList<LineItem> copy = data.copyLineItems();
        modifications.apply(copy, adContext.serverLog, adContext.pluginDeps);
        return new WaterfallData(data.getId(), data.getAdType(), copy, data.getWalkStrategy());
    }

    private void loadMiddlewares() {
        middlewares = new ArrayList<>();
        for (AdapterRegistry.NetworkAdapter adapter : AdapterRegistry.getAdapters()) {
            WaterfallMiddleware middleware = adapter.getMiddleware().create(adContext.pluginDeps, events);
            if (middleware != null) middlewares.add(middleware);
        }
    }
}
