// Plain stand-in for the TopOn ad SDK: splash request info for the "baidu" source.
package com.anythink.network.baidu;

import unnamed.AdRequestInfo;

public class BaiduATRequestInfo extends AdRequestInfo {

    public BaiduATRequestInfo(String appId, String placementId) {
        super(appId, placementId);
    }
}
