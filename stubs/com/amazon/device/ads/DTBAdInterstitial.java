// Plain stand-in for the Amazon APS SDK: an interstitial that renders a bid; render and show answer on the
// main looper, and a show runs at once: open, then closed.
package com.amazon.device.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class DTBAdInterstitial {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final DTBAdInterstitialListener listener;
    private boolean loaded = false;

    public DTBAdInterstitial(Context context, DTBAdInterstitialListener listener) {
        this.listener = listener;
    }

    /**
     * A null response fails.
     */
    public void fetchAd(final DTBAdResponse response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (response == null) {
                    listener.onAdFailed();
                } else {
                    loaded = true;
                    listener.onAdLoaded();
                }
            }
        });
    }

    /**
     * The rendered bid is used up by its show; without one the show fails.
     */
    public void show() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    listener.onAdFailed();
                    return;
                }
                loaded = false;
                listener.onAdOpen();
                listener.onAdClosed();
            }
        });
    }
}
