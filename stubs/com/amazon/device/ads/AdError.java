// Plain stand-in for the Amazon APS SDK: why a bid request failed.
package com.amazon.device.ads;

public final class AdError {
    public enum ErrorCode {
        NO_FILL,
        INTERNAL_ERROR
    }

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
