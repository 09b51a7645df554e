// Plain stand-in for the Facebook Audience Network SDK: a fixed bidder token once the SDK is initialized.
package com.facebook.ads;

import android.content.Context;

public final class BidderTokenProvider {
    private BidderTokenProvider() {
    }

    /**
     * Null until AudienceNetworkAds.initialize has run.
     */
    public static String getBidderToken(Context context) {
        return AudienceNetworkAds.initialized ? "stand-in-bidder-token" : null;
    }
}
