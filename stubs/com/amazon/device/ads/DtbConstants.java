// Plain stand-in for the Amazon APS SDK: its version, which ApsPluginRegistry reads by reflection.
package com.amazon.device.ads;

public final class DtbConstants {
    public static final String SDK_VERSION = "aps-android-stand-in-1.0";

    private DtbConstants() {
    }
}
