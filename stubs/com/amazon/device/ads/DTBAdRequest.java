// Plain stand-in for the Amazon APS SDK: a bid request for one slot that answers on the main looper, with a
// fixed cpm, or no fill for an empty slot id.
package com.amazon.device.ads;

import android.os.Handler;
import android.os.Looper;

public final class DTBAdRequest {
    static final int STAND_IN_CPM = 150;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DTBAdSize size;

    public void setSizes(DTBAdSize size) {
        this.size = size;
    }

    /**
     * Fails with INTERNAL_ERROR before AdRegistration has an app key.
     */
    public void loadAd(final DTBAdCallback callback) {
        final DTBAdSize size = this.size;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!AdRegistration.isInitialized()) {
                    callback.onFailure(new AdError(AdError.ErrorCode.INTERNAL_ERROR, "APS is not initialized"));
                } else if (size.getSlotUUID() == null || size.getSlotUUID().isEmpty()) {
                    callback.onFailure(new AdError(AdError.ErrorCode.NO_FILL, "No fill"));
                } else {
                    callback.onSuccess(new DTBAdResponse(size, STAND_IN_CPM));
                }
            }
        });
    }
}
