// Plain stand-in for the TopOn ad SDK: the SDK entry point (init and per-placement custom maps).
package unnamed;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class AdSdk {
    private static final String TAG = "AdSdk";
    private static final Map<String, Map<String, Object>> placementCustomMaps = new HashMap<>();

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug: " + debug);
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integration checking: " + context.getPackageName());
    }

    public static void init(Context context, String appId, String appKey) {
        Log.i(TAG, "init appId=" + appId);
    }

    public static void initPlacementCustomMap(String placementId, Map<String, Object> customMap) {
        placementCustomMaps.put(placementId, customMap == null ? null : new HashMap<>(customMap));
    }

    /**
     * Also a test hook: the custom map a placement was given.
     */
    public static Map<String, Object> getPlacementCustomMap(String placementId) {
        return placementCustomMaps.get(placementId);
    }
}
