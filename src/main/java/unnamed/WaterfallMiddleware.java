package unnamed;

import by.saygames.med.mediation.WaterfallData;

/**
 * A network's hook into every waterfall before it is walked. It reads the data and records its
 * changes in the modifications; it does not change the data.
 */
public interface WaterfallMiddleware {
    void modifyWaterfall(WaterfallData data, WaterfallModifications modifications);

    interface Factory {
        WaterfallMiddleware create(SdkContext context, AdEvents events);
    }

    /**
     * Factory for networks without a middleware.
     */
    Factory NONE = new Factory() {
        @Override
        public WaterfallMiddleware create(SdkContext context, AdEvents events) {
            return null;
        }
    };
}
