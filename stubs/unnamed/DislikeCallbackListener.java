// Plain stand-in for the TopOn ad SDK: the native ad's close-button callback.
package unnamed;

import com.anythink.nativead.api.ATNativeAdView;

public interface DislikeCallbackListener {
    void onAdCloseButtonClick(ATNativeAdView view, AdInfo adInfo);
}
