/*
 * Callbacks through which line item wrappers report each stage of a line item: the fetch attempt
 * and its outcome, then the show request, start, failure, click, dismissal and reward. RTB events
 * come through RtbEmitter.
 */
package unnamed;

/**
 * What the line item wrappers report; the caller implements it.
 */
public interface AdEvents extends RtbEmitter {
    void emitItemAttempt(LineItem lineItem);
    void emitItemReady(LineItem lineItem);
    void emitItemError(LineItem lineItem, int code, String message);
    void emitItemExpired(LineItem lineItem);
    void emitItemNoFill(LineItem lineItem);

    void emitShowRequested(LineItem lineItem);
    void emitShowStarted(LineItem lineItem);
    void emitShowFailed(LineItem lineItem, int code, String message);
    void emitItemConsumed(LineItem lineItem);
    void emitClick(LineItem lineItem);
    void emitDismissed(LineItem lineItem);
    void emitRewarded(LineItem lineItem);
}
