// Plain stand-in for the TopOn ad SDK: what the event callbacks say about the ad.
package unnamed;

import java.util.Map;

public class AdInfo {
    private final String placementId;
    private final Map<String, Object> customMap;

    public AdInfo(String placementId) {
        this.placementId = placementId;
        this.customMap = AdSdk.getPlacementCustomMap(placementId);
    }

    @Override
    public String toString() {
        return "AdInfo{placementId=" + placementId + ", customMap=" + customMap + "}";
    }
}
