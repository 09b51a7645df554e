package by.saygames.med.plugins;

import java.util.Arrays;

import unnamed.EventLogger;
import unnamed.LineItem;

/**
 * States of a line item wrapper. The declaration order is read by canShowAd: states before Show
 * have not been shown yet.
 */
public enum AdapterState {
    Idle,
    Fetch,
    Show,
    Finished,
    Dismissed;

    static final int ILLEGAL_STATE = -902;

    public boolean isFinished() {
        return this == Finished || this == Dismissed;
    }

    /**
     * Logs an error when this state is none of the expected ones.
     */
    public void logIllegalState(LineItem lineItem, EventLogger log, String where, AdapterState... expected) {
        if (!isOneOf(expected)) {
            log.logError(lineItem, ILLEGAL_STATE, describe(lineItem, where, expected));
        }
    }

    /**
     * The same check as logIllegalState, logged as an event rather than an error.
     */
    public void logUnexpectedState(LineItem lineItem, EventLogger log, String where, AdapterState... expected) {
        if (!isOneOf(expected)) {
            log.logEvent(lineItem, describe(lineItem, where, expected));
        }
    }

    private boolean isOneOf(AdapterState... states) {
        return Arrays.asList(states).contains(this);
    }

    private String describe(LineItem lineItem, String where, AdapterState... expected) {
        return String.format("%s in state %s, expected %s. %s", where, this, Arrays.toString(expected), lineItem);
    }
}
