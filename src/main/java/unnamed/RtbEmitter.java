/*
 * Reports each stage of a bid request's life, keyed by its BidRequest, with the ready event
 * carrying an integer cpm.
 */
package unnamed;

public interface RtbEmitter {
    void emitRtbAttempt(BidRequest bidRequest);
    void emitRtbError(BidRequest bidRequest, int code, String error);
    void emitRtbNoFill(BidRequest bidRequest);
    void emitRtbExpired(BidRequest bidRequest);
    void emitRtbReady(BidRequest bidRequest, int cpm);
}
