// Plain stand-in for the Amazon APS SDK: a banner view that renders a bid at the bid's size; the render
// answers on the main looper, and a click on the view reaches onAdClicked.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class DTBAdView extends View {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DTBAdBannerListener listener;
    private boolean destroyed = false;

    public DTBAdView(Context context, DTBAdBannerListener listener) {
        super(context);
        this.listener = listener;
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!destroyed) {
                    DTBAdView.this.listener.onAdClicked(DTBAdView.this);
                }
            }
        });
    }

    /**
     * A null response fails.
     */
    public void fetchAd(final DTBAdResponse response) {
        if (response != null) {
            float density = getContext().getResources().getDisplayMetrics().density;
            int widthPx = Math.round(response.getSize().getWidth() * density);
            int heightPx = Math.round(response.getSize().getHeight() * density);
            setLayoutParams(new ViewGroup.LayoutParams(widthPx, heightPx));
            setMinimumWidth(widthPx);
            setMinimumHeight(heightPx);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (response == null) {
                    listener.onAdFailed(DTBAdView.this);
                } else {
                    listener.onAdLoaded(DTBAdView.this);
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
