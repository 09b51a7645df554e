// Plain stand-in for the TopOn ad SDK: splash request info for the "toutiao" source.
package com.anythink.network.toutiao;

import unnamed.AdRequestInfo;

public class TTATRequestInfo extends AdRequestInfo {
    private final boolean template;

    public TTATRequestInfo(String appId, String placementId, boolean template) {
        super(appId, placementId);
        this.template = template;
    }
}
