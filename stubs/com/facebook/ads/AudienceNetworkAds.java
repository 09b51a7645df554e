// Plain stand-in for the Facebook Audience Network SDK: init only marks the SDK as initialized.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    static volatile boolean initialized = false;

    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
        initialized = true;
    }
}
