/*
 * Drives one interstitial ad for a placement code and reports each load, open, click and close
 * outcome through the current ADParam and ADManager.onADTJ. When the ad is finished, it asks
 * TopOnAdManager to close the placement. loadAD creates and loads the ad. After the SDK reports a
 * load, readiness is confirmed on the main thread by a polling runnable. openIntersitial shows a
 * ready ad and arms a 5-second timeout that the show callback cancels. While an ad is open,
 * setADParam holds the next parameter, and the close callback (or the timeout) starts a new load
 * with it. The callbacks, runnables and public methods share mInterstitiADParam, mCount, isOpen
 * and isShowing, all posted or called on the main looper's handler.
 */
package com.norneVio.ADAgents;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.Map;

import unnamed.AdInfo;
import unnamed.AdInterstitial;
import unnamed.AdInterstitialListener;
import unnamed.AdError;
import unnamed.AdSdk;

public class TopOnIntersitial {
    private final String TAG = "TopOnIntersitial";
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ADParam mInterstitiADParam,mNextADParam;
    private int mCount;
    private boolean isOpen,isShowing;
    private AdInterstitial mInterstitial;
    private String mCode;
    /**
     * Confirms readiness after the SDK reports a load. Checks run at about 1, 4, 7 and 10 s after
     * that report. Each miss raises mCount from 0 up to 3, and a miss when mCount is 3 reports
     * failure at about 10 s.
     */
    private Runnable mInterstitiRunnable = new Runnable() {
        @Override
        public void run() {
            if (mInterstitial !=null && mInterstitial.isAdReady()){
                VigameLog.i(TAG, "Runnable loadIntersitial success");
                if (mInterstitiADParam !=null){
                    mInterstitiADParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ(mInterstitiADParam,0,1);
                }
                // The counter is reset on success and by a new load. After failure it stays at
                // 3, and setADParam reads that as a finished failed load.
                mCount = 0;
            }else {
                if (mCount <3){
                    mCount++;
                    // Removing before posting keeps at most one pending check.
                    mHandler.removeCallbacks(mInterstitiRunnable);
                    mHandler.postDelayed(mInterstitiRunnable,3000);
                }else {
                    VigameLog.i(TAG, "Runnable loadIntersitial failed");
                    if (mInterstitiADParam !=null){
                        mInterstitiADParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(mInterstitiADParam,0,0);
                    }
                    // The placement closed is the code from the most recent loadAD call.
                    TopOnAdManager.getInstance().closeIntersitial(mCode);
                }
            }
        }
    };

    /**
     * Runs 5 s after show is called. If no show callback has arrived by then, the open is counted
     * as failed, the placement is closed, and any held next parameter starts a new load.
     */
    private Runnable mOpenRunnable = new Runnable() {
        @Override
        public void run() {
            if (!isShowing&&mInterstitiADParam!=null){
                VigameLog.i(TAG, "mOpenRunnable openIntersitial failed");
                isOpen = false;
                mInterstitiADParam.openFail();
                TopOnAdManager.getInstance().closeIntersitial(mInterstitiADParam.getCode());
                if (mNextADParam !=null){
                    // No activity is passed into this runnable, so the load uses the one held by
                    // VigameLoader.
                    TopOnAdManager.getInstance().loadIntersitial(VigameLoader.mActivity, mInterstitiADParam.getCode(), mNextADParam);
                    mNextADParam = null;
                }
            }
        }
    };
    /**
     * Each call replaces the ad object and resets the retry counter. The listener captures this
     * call's code and activity.
     */
    public void loadAD(final Activity mActivity, final String code, ADParam adParam , Map<String, Object > customMap){
        VigameLog.i(TAG, "loadIntersitial code:" + code);
        mInterstitiADParam = adParam;
        mCode = code;
        mCount = 0;
        // The custom map is registered for the code before the ad object for that code is created.
        AdSdk.initPlacementCustomMap(code,customMap);
        mInterstitial = new AdInterstitial(mActivity, code);
        mInterstitial.setAdListener(new AdInterstitialListener() {

            @Override
            public void onInterstitialAdLoaded() {
                VigameLog.i(TAG, "onInterstitialAdLoaded");
                // Success is not reported here. The runnable reports it only after isAdReady
                // confirms it.
                mHandler.postDelayed(mInterstitiRunnable,1000);
            }

            @Override
            public void onInterstitialAdLoadFail(AdError adError) {
                VigameLog.i(TAG, "onInterstitialAdLoadFail:\n" + adError.printStackTrace());
                if (mInterstitiADParam !=null){
                    mInterstitiADParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(mInterstitiADParam,0,0);
                }
                // A load failure is reported once, with no retry, and the placement is closed.
                TopOnAdManager.getInstance().closeIntersitial(code);
            }

            @Override
            public void onInterstitialAdClicked(AdInfo entity) {
                /**
                 * AdInfo 可以获取该广告信息
                 */
                VigameLog.i(TAG, "onInterstitialAdClicked:\n" + entity.toString());
                if (mInterstitiADParam !=null){
                    mInterstitiADParam.onClicked();
                    ADManager.getInstance().onADTJ(mInterstitiADParam,2,1);
                }
            }

            @Override
            public void onInterstitialAdShow(AdInfo entity) {
                /**
                 * AdInfo 可以获取该广告信息
                 */
                isShowing = true;
                // The show callback cancels the open timeout, and isShowing stops the timeout if
                // it is already running.
                mHandler.removeCallbacks(mOpenRunnable);
                VigameLog.i(TAG, "onInterstitialAdShow:\n" + entity.toString());
                if (mInterstitiADParam !=null){
                    mInterstitiADParam.openSuccess();
                    ADManager.getInstance().onADTJ(mInterstitiADParam, 1, 1);
                }
            }

            @Override
            public void onInterstitialAdClose(AdInfo entity) {
                /**
                 * AdInfo 可以获取该广告信息
                 */
                VigameLog.i(TAG, "onInterstitialAdClose:\n" + entity.toString());
                // Both flags are cleared first, so setADParam calls after close apply at once
                // instead of being held.
                isOpen = false;
                isShowing = false;
                if (mInterstitiADParam != null){
                    mInterstitiADParam.setStatusClosed();
                }
                TopOnAdManager.getInstance().closeIntersitial(code);
                // A parameter held by setADParam while the ad was open now starts a fresh load for
                // the same code.
                if (mNextADParam != null){
                    TopOnAdManager.getInstance().loadIntersitial(mActivity, code, mNextADParam);
                    mNextADParam = null;
                }
            }

            @Override
            public void onInterstitialAdVideoStart(AdInfo entity) {
                /**
                 * AdInfo 可以获取该广告信息
                 */
                VigameLog.i(TAG, "onInterstitialAdVideoStart:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoEnd(AdInfo entity) {
                /**
                 * AdInfo 可以获取该广告信息
                 */
                VigameLog.i(TAG, "onInterstitialAdVideoEnd:\n" + entity.toString());
            }

            @Override
            public void onInterstitialAdVideoError(AdError adError) {
                VigameLog.i(TAG, "onInterstitialAdVideoError:\n" + adError.printStackTrace());
                isOpen = false;
                // An error before any show callback ends the open, so its timeout is cancelled.
                mHandler.removeCallbacks(mOpenRunnable);
                if (mInterstitiADParam != null){
                    mInterstitiADParam.openFail();
                    ADManager.getInstance().onADTJ(mInterstitiADParam, 1, 0);
                }
                TopOnAdManager.getInstance().closeIntersitial(code);
            }
        });
        // Loading begins only after the listener is attached, so no callback is missed.
        mInterstitial.load();

    }

    /**
     * Only a ready ad is shown. The caller's parameter then replaces the current one so that later
     * callbacks report to it. Otherwise openFail is reported at once.
     */
    public void openIntersitial(Activity mActivity, ADParam adParam) {
        VigameLog.i(TAG, "openIntersitial code:" + adParam.getCode());
        if (mInterstitial != null && mInterstitial.isAdReady()) {
            mInterstitiADParam = adParam;
            isOpen = true;
            isShowing = false;
            mInterstitial.show(mActivity);
            // The timeout is armed after show is called, and the show or video-error callback
            // cancels it.
            mHandler.postDelayed(mOpenRunnable,5000);
        } else {
            VigameLog.i(TAG, "openIntersitial openFail");
            adParam.openFail();
        }
    }

    /**
     * While open, the parameter is held for after close. Otherwise it becomes current: a ready ad
     * reports success at once, and a finished failed poll (mCount 3) reports failure. In any other
     * case nothing is reported yet, and the polling runnable reports later.
     */
    public void setADParam(ADParam mADParam) {
        if (isOpen) {
            mNextADParam = mADParam;
        } else {
            mInterstitiADParam = mADParam;
            if (isAdReady()){
                if (mInterstitiADParam !=null){
                    VigameLog.i(TAG, "loadIntersitial success");
                    mInterstitiADParam.setStatusLoadSuccess();
                    ADManager.getInstance().onADTJ(mInterstitiADParam, 0, 1);
                }
            }else {
                if (mCount >= 3){
                    VigameLog.i(TAG, "loadIntersitial failed");
                    mInterstitiADParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(mInterstitiADParam, 0, 0);
                }
            }
        }
    }

    public boolean isAdReady(){
        // Reports false before any loadAD call.
        return mInterstitial !=null?mInterstitial.isAdReady():false;
    }

    /**
     * Cancels only a pending readiness check. The open timeout stays scheduled.
     */
    public void removeRunnable(){
        mHandler.removeCallbacks(mInterstitiRunnable);
    }
}
