// Plain stand-in for the TopOn ad SDK: a splash that loads on construction, draws a plain view
// into the container and dismisses itself a few seconds later.
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

public class SplashAd {
    private static final long SHOW_MILLIS = 5000;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SplashAd(final Context context, final ViewGroup container, final String placementId,
                    AdRequestInfo requestInfo, final SplashAdListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placementId)) {
                    listener.onNoAdError(new AdError("4001", "no fill: empty placement code"));
                    return;
                }
                listener.onAdLoaded();
                final AdInfo adInfo = new AdInfo(placementId);
                final View adView = new View(context);
                adView.setBackgroundColor(Color.rgb(0x30, 0x60, 0x90));
                adView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onAdClick(adInfo);
                    }
                });
                container.addView(adView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onAdShow(adInfo);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // A splash the host has already taken down does not dismiss again.
                        if (adView.getParent() != null) {
                            listener.onAdDismiss(adInfo);
                        }
                    }
                }, SHOW_MILLIS);
            }
        });
    }
}
