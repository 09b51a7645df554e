// Plain stand-in for the TopOn ad SDK: native load callbacks.
package unnamed;

public interface NativeAdLoadListener {
    void onNativeAdLoaded();

    void onNativeAdLoadFail(AdError adError);
}
