// Plain stand-in for the TopOn ad SDK: splash request info for the "qq" source.
package com.anythink.network.gdt;

import unnamed.AdRequestInfo;

public class GDTATRequestInfo extends AdRequestInfo {

    public GDTATRequestInfo(String appId, String placementId) {
        super(appId, placementId);
    }
}
