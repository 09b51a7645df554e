// Plain stand-in for the TopOn ad SDK: loads one native ad on the main looper.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Map;

public class NativeAdLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String placementId;
    private final NativeAdLoadListener listener;
    private Map<String, Object> localExtra;
    private NativeAd nativeAd;

    public NativeAdLoader(Context context, String placementId, NativeAdLoadListener listener) {
        this.context = context;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void setLocalExtra(Map<String, Object> localExtra) {
        this.localExtra = localExtra;
    }

    /**
     * Makes no network request and fills any non-empty placement with fixed material; the SDK
     * fetches the ad over the network.
     */
    public void makeAdRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onNativeAdLoadFail(new AdError("4001", "no fill: empty placement code"));
                    return;
                }
                nativeAd = new NativeAd(context, placementId, new NativeAdData());
                listener.onNativeAdLoaded();
            }
        });
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }
}
