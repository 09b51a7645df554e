// Plain stand-in for the TopOn ad SDK: per-network request info handed to a splash request.
package unnamed;

public class AdRequestInfo {
    protected final String appId;
    protected final String placementId;
    protected String adSourceId;

    protected AdRequestInfo(String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
    }

    public void setAdSourceId(String adSourceId) {
        this.adSourceId = adSourceId;
    }
}
