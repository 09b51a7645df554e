// Plain stand-in for the Amazon APS SDK: the banner view's callbacks.
package com.amazon.device.ads;

import android.view.View;

public interface DTBAdBannerListener {
    void onAdLoaded(View view);

    void onAdFailed(View view);

    void onAdClicked(View view);
}
