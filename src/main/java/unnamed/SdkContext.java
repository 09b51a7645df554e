/*
 * Immutable bundle of shared services, covering consent, context reference, task and main-thread
 * handlers, logger, foreground tracker and connectivity monitor. Adapter factories receive it
 * through AdapterRegistry, and RTB factories through RtbAdapterWrapper.
 */
package unnamed;

final public class SdkContext {
    public final ContextReference contextReference;
    public final PrivacyConsent privacy;
    public final TaskHandler handler;
    public final MainThreadHandler mainHandler;
    public final EventLogger log;
    public final ForegroundTracker lifecycle;
    public final ConnectivityMonitor connectivity;

    public SdkContext(PrivacyConsent privacy, ContextReference contextReference, TaskHandler handler, MainThreadHandler mainHandler, EventLogger log, ForegroundTracker lifecycle, ConnectivityMonitor connectivity) {
        this.privacy = privacy;
        this.contextReference = contextReference;
        this.handler = handler;
        this.mainHandler = mainHandler;
        this.log = log;
        this.lifecycle = lifecycle;
        this.connectivity = connectivity;
    }
}
