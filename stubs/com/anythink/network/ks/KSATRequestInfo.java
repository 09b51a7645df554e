// Plain stand-in for the TopOn ad SDK: splash request info for the "kuaishou" source.
package com.anythink.network.ks;

import unnamed.AdRequestInfo;

public class KSATRequestInfo extends AdRequestInfo {

    public KSATRequestInfo(String appId, String placementId) {
        super(appId, placementId);
    }
}
