// Plain stand-in for the host game framework: device id and default channel.
package com.google.extra.platform;

public class Utils {
    /** Test hook: the device id that get_imei() returns. */
    public static String imei = "860000000000001";

    public static String get_imei() {
        return imei;
    }

    public static String getChannel() {
        return "default";
    }
}
