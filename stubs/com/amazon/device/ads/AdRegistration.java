// Plain stand-in for the Amazon APS SDK: registering the app key is all its init does.
package com.amazon.device.ads;

import android.content.Context;

public final class AdRegistration {
    private static volatile String appKey;

    private AdRegistration() {
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
        return new AdRegistration();
    }

    public static boolean isInitialized() {
        return appKey != null;
    }

    /**
     * The stand-in's own test hook: the registered app key, or null.
     */
    public static String getAppKey() {
        return appKey;
    }
}
