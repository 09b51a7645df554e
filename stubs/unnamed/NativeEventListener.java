// Plain stand-in for the TopOn ad SDK: native ad event callbacks.
package unnamed;

import com.anythink.nativead.api.ATNativeAdView;

public interface NativeEventListener {
    void onAdImpressed(ATNativeAdView view, AdInfo adInfo);

    void onAdClicked(ATNativeAdView view, AdInfo adInfo);

    void onAdVideoStart(ATNativeAdView view);

    void onAdVideoEnd(ATNativeAdView view);

    void onAdVideoProgress(ATNativeAdView view, int progress);
}
