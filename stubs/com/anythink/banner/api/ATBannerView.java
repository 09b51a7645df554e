// Plain stand-in for the TopOn ad SDK: a banner view that loads on the main looper, shows a plain
// 320x50 dp child and reports an auto refresh every 30 s until destroyed.
package com.anythink.banner.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.AdError;
import unnamed.AdInfo;
import unnamed.BannerAdListener;

public class ATBannerView extends FrameLayout {
    private static final long REFRESH_MILLIS = 30000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener listener;
    private String unitId;
    private AdInfo adInfo;

    private final Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            // Any non-empty unit id loads here with no network request. The TopOn SDK instead asks
            // its servers for an ad and can fail for a valid id.
            if (TextUtils.isEmpty(unitId)) {
                listener.onBannerFailed(new AdError("4001", "no fill: empty placement code"));
                return;
            }
            adInfo = new AdInfo(unitId);
            listener.onBannerLoaded();
            View adView = new View(getContext());
            adView.setBackgroundColor(Color.rgb(0x30, 0x60, 0x90));
            adView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onBannerClicked(adInfo);
                }
            });
            float density = getResources().getDisplayMetrics().density;
            removeAllViews();
            addView(adView, new FrameLayout.LayoutParams((int) (320 * density + 0.5f),
                    (int) (50 * density + 0.5f), Gravity.CENTER));
            handler.removeCallbacks(refreshRunnable);
            handler.postDelayed(refreshRunnable, REFRESH_MILLIS);
            listener.onBannerShow(adInfo);
        }
    };

    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            listener.onBannerAutoRefreshed(adInfo);
            handler.postDelayed(this, REFRESH_MILLIS);
        }
    };

    public ATBannerView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public void loadAd() {
        handler.post(loadRunnable);
    }

    public void destroy() {
        handler.removeCallbacks(loadRunnable);
        handler.removeCallbacks(refreshRunnable);
        removeAllViews();
    }
}
