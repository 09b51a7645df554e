// Plain stand-in for the TopOn ad SDK: a loaded native ad that the app renders and prepares.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.anythink.nativead.api.ATNativeAdView;

import java.util.List;

public class NativeAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private final NativeAdData adData;
    private NativeEventListener eventListener;
    private DislikeCallbackListener dislikeListener;
    private ATNativeAdView preparedView;

    private final Runnable impressionRunnable = new Runnable() {
        @Override
        public void run() {
            if (eventListener != null) {
                eventListener.onAdImpressed(preparedView, new AdInfo(placementId));
            }
        }
    };

    NativeAd(Context context, String placementId, NativeAdData adData) {
        this.placementId = placementId;
        this.adData = adData;
    }

    public void setNativeEventListener(NativeEventListener listener) {
        this.eventListener = listener;
    }

    public void setDislikeCallbackListener(DislikeCallbackListener listener) {
        this.dislikeListener = listener;
    }

    public void renderAdView(ATNativeAdView adView, AdRenderer<NativeAdData> renderer) {
        View view = renderer.createView(adView.getContext(), 0);
        renderer.renderAdView(view, adData);
        adView.removeAllViews();
        adView.addView(view);
    }

    public void prepare(final ATNativeAdView adView, List<View> clickViews, FrameLayout.LayoutParams layoutParams) {
        preparedView = adView;
        for (View clickView : clickViews) {
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (eventListener != null) {
                        eventListener.onAdClicked(adView, new AdInfo(placementId));
                    }
                }
            });
        }
        // The impression fires on the next main-looper turn after prepare, whether or not the view
        // is on screen; the SDK reports it only once the ad is actually shown.
        handler.post(impressionRunnable);
    }

    public void destory() {
        handler.removeCallbacks(impressionRunnable);
        eventListener = null;
        dislikeListener = null;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
