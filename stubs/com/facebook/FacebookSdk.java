// Plain stand-in for the Facebook SDK: only the advertiser ID setting that our Facebook plug-in calls.
package com.facebook;

public final class FacebookSdk {
    private static volatile boolean advertiserIDCollectionEnabled = true;

    private FacebookSdk() {
    }

    public static void setAdvertiserIDCollectionEnabled(boolean enabled) {
        advertiserIDCollectionEnabled = enabled;
    }

    /**
     * The stand-in's own test hook: the last value set, true before any call.
     */
    public static boolean getAdvertiserIDCollectionEnabled() {
        return advertiserIDCollectionEnabled;
    }
}
