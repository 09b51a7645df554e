/*
 * Runs one ad SDK for a game. It initializes the SDK, then loads and shows splash, interstitial,
 * banner, rewarded video and native message ads when ADManager asks for them. Each stage is
 * reported through ADParam status calls and ADManager.onADTJ. A single shared instance keeps
 * per-placement loaders in maps keyed by ad code, along with flags for what is loading or showing.
 * init must run before the load and open methods, because they read mActivity and the channel
 * value, and every placement request carries a custom map holding that channel. Banner and message
 * ads share visibility state: a banner created or refreshed while a message ad shows stays hidden,
 * and closeMsg reveals it again unless the banner was closed.
 */
package com.norneVio.ADAgents;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.anythink.banner.api.ATBannerView;
import com.anythink.nativead.api.ATNativeAdView;
import com.anythink.network.baidu.BaiduATRequestInfo;
import com.anythink.network.gdt.GDTATRequestInfo;
import com.anythink.network.ks.KSATRequestInfo;
import com.anythink.network.toutiao.TTATRequestInfo;
import com.google.extra.platform.Utils;
import com.norneVio.ADManager;
import com.norneVio.ADParam;
import com.norneVio.utils.AdUtils;
import com.libVigame.VigameLoader;
import com.libVigame.VigameLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AdError;
import unnamed.AdInfo;
import unnamed.AdRequestInfo;
import unnamed.AdSdk;
import unnamed.BannerAdListener;
import unnamed.DislikeCallbackListener;
import unnamed.HttpUtils;
import unnamed.NativeAd;
import unnamed.NativeAdLoadListener;
import unnamed.NativeAdLoader;
import unnamed.NativeEventListener;
import unnamed.RewardVideoAd;
import unnamed.RewardVideoAdListener;
import unnamed.SplashAd;
import unnamed.SplashAdListener;

public class TopOnAdManager {
    private static final String TAG = "TopOnAdManager";
    /**
     * Base for the channel lookup request. getChannel appends the Base64 form of the
     * Utils.get_imei() result as the value parameter.
     */
    private static final String REYUN_CHANNEL_URL = "https://ws.adchannel.example/reyun/getChannel?value=";
    /**
     * loadMsg reads the native ad width and height from this file under the keys width and height.
     * If either value is zero or missing, both are derived from the screen width instead.
     */
    public static final String SP_NAME = "toponMsgConfig";//配置信息的保存文件
    private String mAppKey;
    private String mAppId;
    /**
     * Created lazily by getInstance and set back to null by onDestroy.
     */
    private static TopOnAdManager mInstance = null;
    private Activity mActivity;
    /**
     * Filled from SharedPreferences "topon"/"myChannel" at init, or later by the getChannel
     * thread. getCustomMap prefers it over Utils.getChannel().
     */
    private String mCustomMapValue; //自定义channel
    /**
     * Kept so the private init can notify it. A public init call made while initialization is
     * running replaces it.
     */
    private OnInitCallback mOnInitCallback;
    /**
     * isInited stays true for the life of this instance, so any later init call only fires its
     * callback. isInitializing covers the span from the public init to the end of the private one.
     */
    private boolean isInited = false;
    private boolean isInitializing = false;

    /**
     * Builds the manager on the first call. After onDestroy clears mInstance, the next call
     * returns a fresh, uninitialized manager.
     */
    public static TopOnAdManager getInstance(){
        if (mInstance == null) {
            mInstance = new TopOnAdManager();
        }
        return mInstance;
    }

    /**
     * Sent with the permission request. The grant results come back to the activity's
     * onRequestPermissionsResult under this value.
     */
    private static final int REQUEST_PERMISSIONS_CODE = 100;

    public String getAppKey() {
        return mAppKey;
    }

    public String getAppId() {
        return mAppId;
    }

    //插屏
    private Map<String , TopOnIntersitial> mATInterstitialMap = new HashMap<>();

    //加载视频并播放视频的代码
    private Map<String , RewardVideoAd> mATRewardVideoAdMap = new HashMap<>();
    /**
     * Param of the newest video load. mVideoRunnable reads it to check readiness, report success
     * or reload.
     */
    private ADParam mVideoADParam;
    /**
     * Param of a load requested while a video was playing. The closed callback reloads with it,
     * and loadVideo clears it on every call.
     */
    private ADParam mTVideoADParam;
    /**
     * Music stream volume saved in openVideo. It is written back when playback ends and again when
     * the video closes.
     */
    private int currentVol = 0;
    /**
     * Set by onReward and read on close to choose between openSuccess and openFail. It returns to
     * false only after a rewarded close.
     */
    private boolean isReward = false;

    private ATBannerView mBannerView;
    private FrameLayout mBannerLayout;
    /**
     * Set right after loadAd in openBanner, so repeat openBanner calls only reshow the layout
     * until removeBanner clears it.
     */
    private boolean isBannerShowing = false;
    /**
     * True after closeBanner. Until the next openBanner, it stops auto-refresh and closeMsg from
     * making the banner visible again.
     */
    private boolean isCloseBanner = false;
    private ADParam mBannerADParam;
    /**
     * True from a native ad impression until closeMsg. A banner created meanwhile starts hidden,
     * and auto-refresh does not reveal it.
     */
    private boolean isMsgShowing = false;


    //Msg
    private boolean openMsgFlg;
    /**
     * mNativeAd is the ad on screen, and pause, resume, close and destroy act on it. mTNativeAd is
     * the loaded ad waiting for openMsg. Each is a single slot shared by all message codes.
     */
    private NativeAd mNativeAd;
    private NativeAd mTNativeAd;
    /**
     * Native loaders keyed by ad code. Having an entry means a request was made, and loadMsg
     * reports success for that code at once.
     */
    private Map<String, NativeAdLoader> mNativeAdMap = new HashMap<>();

    //splash
    private boolean isBannerLoading = false;
    /**
     * isSplashLoading and isSplashShowing block a second openSplash until closeSplash or a load
     * error resets them.
     */
    private boolean isSplashLoading = false;
    private boolean isSplashShowing = false;
    /**
     * Set when the splash is clicked. onResume then closes the splash.
     */
    private boolean isSplashClicked = false;
    private ADParam mSplashADParam;
    private FrameLayout mSplashContainer;
    private SplashAd splashAd;
    /**
     * Source settings for the blank-variant splash request. createAdInfo reads them.
     */
    private Map<String, String> mSplashConfig = new HashMap<>();
    /**
     * Fired once initialization completes, or immediately when init is called after that.
     */
    public interface OnInitCallback { void onInited();}

    /**
     * Records the activity and keys, restores a stored channel, and starts the background lookup
     * only when none is stored. It then initializes synchronously, so in the usual case the
     * callback has fired before this method returns.
     */
    public void init(Activity activity, String appId, String appKey, OnInitCallback callback) {
        if (isInitializing){
            if (callback != null) {
                mOnInitCallback =  callback;
            }
            return;
        }
        if (isInited) {
            if (callback != null) {
                callback.onInited();
            }
            return;
        }

        mActivity = activity;
        mAppKey = appKey;
        mAppId = appId;
        mOnInitCallback = callback;
        // An empty or missing value triggers getChannel. SDK init below does not wait for the
        // lookup, so early requests may carry the Utils.getChannel() value.
        mCustomMapValue = mActivity.getSharedPreferences("topon", Context.MODE_PRIVATE).getString("myChannel",null);
        isInitializing = true;
        if (TextUtils.isEmpty(mCustomMapValue)) {
            getChannel();
        }

        init(mActivity);
    }

    /**
     * Runs the SDK init once. It is also reached from mGetChannelRunnable; if init already
     * finished, it only repeats the stored callback.
     */
    private void init(Activity activity) {
        if (isInited) {
            if (mOnInitCallback != null) {
                mOnInitCallback.onInited();
            }
            return;
        }
        VigameLog.d(TAG, "init topon ad sdk");
        // Permission requests are asynchronous, so SDK init continues without waiting for the
        // user's answer.
        checkAndRequestPermissions(activity);
        // From Android P, processes may not share a WebView data directory. A process whose name
        // differs from the package therefore gets its own suffix before any WebView is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Application.getProcessName();
            String packageName = activity.getPackageName();
            if (!packageName.equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        AdSdk.setNetworkLogDebug(true);
        AdSdk.integrationChecking(activity.getApplicationContext());
        AdSdk.init(activity, mAppId, mAppKey);
        // ADManager is told the agent is ready before the flags change. The stored callback fires
        // last.
        ADManager.getInstance().onADAgentInitFinish(null);
        isInited = true;
        isInitializing = false;
        if (mOnInitCallback != null) {
            mOnInitCallback.onInited();
        }
    }

    /**
     * Polls the lookup service on a new thread. It sends up to 10 requests, 10 s apart, and stops
     * at the first response with code 200 and a non-empty data.channel.
     */
    private void getChannel() { // 获取自定义渠道函数
        // 开个线程从雷云获取自己的渠道，存Sp
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String strChannel = null;
                    String imeiStr = Utils.get_imei();
                    // Base64.DEFAULT combined with NO_WRAP yields a single-line value with no
                    // trailing newline, ready to append to the query.
                    String strUrl = REYUN_CHANNEL_URL + Base64.encodeToString(imeiStr.getBytes(), Base64.DEFAULT | Base64.NO_WRAP);
                    int countNum = 0;//10次轮询

                    // countNum is checked after the sleep, so even the tenth failure sleeps 10 s
                    // before the loop ends. That is about 100 s in all.
                    while (true) {
                        countNum++;

                        if (countNum > 10) {
                            break;
                        }
                        //轮询获取接口
                        String result = HttpUtils.get(strUrl);
                        VigameLog.d(TAG, "init topon get channel:" + result);
                        strChannel = null;
                        if (!TextUtils.isEmpty(result)) {
                            try {
                                JSONObject object = new JSONObject(result);
                                // A body that is not JSON, lacks code 200 or has no data object
                                // leaves strChannel null, and the loop tries again.
                                int code = object.optInt("code");
                                if (code == 200) {
                                    JSONObject data = object.optJSONObject("data");
                                    if (data != null) {
                                        strChannel = data.optString("channel");
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        if (!TextUtils.isEmpty(strChannel)) {
                            // Stored with apply, so a later init reads it from SharedPreferences
                            // and skips the lookup.
                            mActivity.getSharedPreferences("topon", Context.MODE_PRIVATE)
                                    .edit()
                                    .putString("myChannel", strChannel)
                                    .apply();
                            mCustomMapValue = strChannel;
                            // Only needed if SDK init has not finished yet. Posting to the
                            // main-looper handler runs init on the UI thread, not on this worker.
                            if (!isInited && mHandler != null) {
                                mHandler.post(mGetChannelRunnable);
                            }
                            break;
                        }

                        try {
                            Thread.sleep(10000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }catch (Throwable e){
                    VigameLog.e(TAG, "getChannel() -- " + e.getMessage());
                }

            }
        }).start();
    }

    public boolean isInited() {
        return isInited;
    }

    /**
     * Posted from the lookup thread so that init(Activity) runs on the main looper.
     */
    private Runnable mGetChannelRunnable = new Runnable() {
        @Override
        public void run() {
            init(mActivity);
        }
    };

    /**
     * Gathers whichever of phone state, external storage write and fine location are not yet
     * granted and asks for them in one request. Below Android M these are granted at install time,
     * so nothing is asked.
     */
    private void checkAndRequestPermissions(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> permissions = new ArrayList<>();
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (permissions.size() > 0) {
                String[] requestPermissions = new String[permissions.size()];
                permissions.toArray(requestPermissions);
                ActivityCompat.requestPermissions(activity, requestPermissions, REQUEST_PERMISSIONS_CODE);
            }
        }
    }


    /**--------------------------------------splash===============================   */

    public void setSplashConfig(Map<String, String> params) {
        // Replaces the config rather than merging into it. A null map leaves it empty, and
        // createAdInfo then returns null.
        mSplashConfig.clear();
        if (params != null) {
            mSplashConfig.putAll(params);
        }
    }

    /**
     * Returns the live map, so changes the caller makes affect the next splash request.
     */
    public Map<String, String> getSplashConfig() {
        return mSplashConfig;
    }

    /**
     * Splash loading happens inside openSplash, so this only marks the param loaded and lets the
     * caller move on to open it.
     */
    public void loadSplash(Activity activity, ADParam adParam) {
        if (adParam != null) {
            VigameLog.i(TAG, "loadSplash all ways success");
            adParam.setStatusLoadSuccess();
        }
    }

    /**
     * Proceeds when no splash is loading, showing or attached, or when a rewarded video is
     * showing. Otherwise the param gets a load failure and a failed-load report.
     */
    public void openSplash(Activity activity, String code, ADParam adParam, boolean isShowBlank) {
        if ((isSplashLoading == false && isSplashShowing == false && mSplashContainer == null) || isRewardShowing) {
            // 在activity创建mSplashContainer
            mSplashContainer = (FrameLayout) View.inflate(activity, R.layout.splash_container, null);
            isSplashShowing = true;
            mSplashADParam = adParam;
            ADManager.getInstance().addView("splash", mSplashContainer);
            // With isShowBlank, a placeholder view from VigameLoader sits under the ad at index 0,
            // and the request also carries the source info from createAdInfo.
            if (isShowBlank) {
                if (mSplashContainer != null) {
                    View splashView = VigameLoader.createSplashView(activity);
                    if (splashView != null) {
                        mSplashContainer.addView(splashView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }
                }
            }


            if (mSplashContainer == null) {
                if (adParam != null) {
                    VigameLog.i(TAG, "openSplash adId:" + code + " -- isShow:" + isShowBlank + " -- failed -- mSplashContainer can not be null");
                    adParam.setStatusLoadFail();
                    // Across this class onADTJ is called with (0,0) on load failure, (0,1) on load
                    // success, (1,1) on show and (2,1) on click.
                    ADManager.getInstance().onADTJ(adParam, 0, 0); //广告tj
                }
                return;
            }
            AdRequestInfo adRequestInfo = null;
            if (isShowBlank) {
                adRequestInfo = createAdInfo(code);
            }
            // The custom channel map is registered for this placement code before each request.
            AdSdk.initPlacementCustomMap(code, getCustomMap());
            isSplashLoading = true;
            // Creating the SplashAd starts the load. Load, show and click callbacks update the
            // captured adParam, while error and dismiss close with mSplashADParam, set to the same
            // param above.
            splashAd = new SplashAd(activity, mSplashContainer, code, adRequestInfo, new SplashAdListener() {
                @Override
                public void onAdTick(long l) {}
                @Override
                public void onAdLoaded() {
                    VigameLog.i(TAG,"openSplash onAdLoaded");
                    if (adParam != null) {
                        adParam.setStatusLoadSuccess();
                        ADManager.getInstance().onADTJ(adParam, 0, 1); //广告tj
                    }
                }
                @Override
                public void onNoAdError(AdError adError) {
                    VigameLog.i(TAG,"openSplash onNoAdError:" + adError.getCode() + " -- " + adError.getDesc());
                    isSplashLoading = false;
                    isSplashShowing = false;
                    if (adParam != null) {
                        adParam.setStatusLoadFail();
                        ADManager.getInstance().onADTJ(adParam, 0, 0); //广告tj
                    }
                    // The container leaves the screen with or without the blank variant, so later
                    // openSplash calls can run.
                    closeSplash(mSplashADParam);
                }
                @Override
                public void onAdShow(AdInfo adInfo) {
                    VigameLog.i(TAG,"openSplash onAdShow");
                    isSplashShowing = true;
                    if (adParam != null) {
                        ADManager.getInstance().onADTJ(adParam, 1, 1); //广告tj
                        adParam.openSuccess();
                    }
                }
                @Override
                public void onAdClick(AdInfo adInfo) {
                    VigameLog.i(TAG,"openSplash onAdClick");
                    // Marks the click so that onResume closes the splash when the user returns.
                    isSplashClicked = true;
                    if (adParam != null) {
                        ADManager.getInstance().onADTJ(adParam, 2, 1); //广告tj
                        adParam.onClicked();
                    }
                }
                @Override
                public void onAdDismiss(AdInfo adInfo) {
                    VigameLog.i(TAG,"openSplash onAdDismiss");
                    closeSplash(mSplashADParam);
                }
            });
        } else {
            if (adParam != null) {
                VigameLog.i(TAG,"openSplash adId:" + code + " -- isShow:" + isShowBlank + " -- failed");
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0); //广告tj
            }
        }
    }

    /**
     * Clears every splash flag and drops the container reference, which reopens the guard in
     * openSplash. A null param only skips the status update.
     */
    public void closeSplash(ADParam adParam) {
        isSplashClicked = false;
        isSplashLoading =  false;
        isSplashShowing = false;
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        ADManager.getInstance().closeAd("splash");
        mSplashContainer = null;
        if (adParam != null) {
            adParam.setStatusClosed();
        }
    }


    /**--------------------------------------插屏===============================   */

    public void loadIntersitial(Activity activity, String code, ADParam adParam) {
        // Keeps one interstitial object per code. A repeat load only attaches the newest param to
        // it and does not request again.
        TopOnIntersitial intersitial = mATInterstitialMap.get(code);
        if (intersitial != null) {
            if (adParam != null) {
                intersitial.setADParam(adParam);
            }
            return;
        }
        VigameLog.i(TAG, "loadIntersitial code:" + code);
        TopOnIntersitial topOnIntersitial = new TopOnIntersitial();
        // The channel map goes to TopOnIntersitial, which makes the actual request.
        topOnIntersitial.loadAD(activity, code, adParam, getCustomMap());
        mATInterstitialMap.put(code, topOnIntersitial);
    }

    /**
     * An unknown code or an ad that is not ready fails at once. The entry stays, so the same
     * object can be opened once it is ready.
     */
    public void openIntersitial(Activity activity, ADParam adParam) {
        VigameLog.i(TAG, "openIntersitial code:" + adParam.getCode());
        TopOnIntersitial intersitial = mATInterstitialMap.get(adParam.getCode());
        if(intersitial != null && intersitial.isAdReady()) {
            intersitial.openIntersitial(activity , adParam);
        } else {
            adParam.openFail();
        }
    }

    /**
     * break follows the removal, so the iteration never advances after the map changes. Dropping
     * the entry makes the next loadIntersitial create and request a new object.
     */
    public void closeIntersitial(String code) {
        for (Map.Entry<String, TopOnIntersitial> entry : mATInterstitialMap.entrySet()) {
            if (TextUtils.equals(code,entry.getKey())) {
                mATInterstitialMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**--------------------------------------banner===============================   */

    public void loadBanner(Activity activity, ADParam adParam) {
        // The banner request happens in openBanner, so this only reports success.
        if (adParam != null) {
            adParam.setStatusLoadSuccess();
        }
        VigameLog.i(TAG, "loadBanner");
    }

    public void openBanner(final Activity activity, ADParam adParam) {
        VigameLog.i(TAG, "openBanner code:" + adParam.getCode() +" id:" + adParam.getId());
        // The first open builds the view and requests an ad. While a banner exists, later opens
        // take the else branch and only reshow a hidden layout.
        if (isBannerShowing == false && isBannerLoading == false) {
            AdSdk.initPlacementCustomMap(adParam.getCode(), getCustomMap());
            isBannerLoading = true;
            isCloseBanner = false;
            mBannerView = new ATBannerView(activity);
            mBannerView.setBannerAdListener(new BannerAdListener() {
                @Override
                public void onBannerLoaded() {
                    isBannerLoading = false;
                    VigameLog.i(TAG, "IBannerAdListener  onAdReady");
                    ADManager.getInstance().onADTJ(adParam, 0, 1); //广告tj
                }

                @Override
                public void onBannerFailed(AdError adError) {
                    VigameLog.i(TAG, "IBannerAdListener onAdFailed   eCode=" + adError.getCode()+" "+ adError.getDesc());
                    ADManager.getInstance().onADTJ(adParam, 0, 0); //广告tj
                    // Failure destroys the view and resets both flags, so the next openBanner
                    // builds a new banner.
                    removeBanner();
                    adParam.setStatusLoadFail();
                    adParam.openFail();
                }

                @Override
                public void onBannerClicked(AdInfo adInfo) {
                    VigameLog.i(TAG, "IBannerAdListener onClicked:" + adInfo.toString());
                    ADManager.getInstance().onADTJ(adParam, 2, 1); //广告tj
                    adParam.onClicked();
                }

                @Override
                public void onBannerShow(AdInfo adInfo) {
                    VigameLog.i(TAG, "IBannerAdListener onAdShow：" + adInfo.toString());
                    isBannerShowing = true;
                    ADManager.getInstance().onADTJ(adParam, 1, 1); //广告tj
                    adParam.openSuccess();
                    // Measures the banner's inner content on the next draw and fits the banner
                    // height to it.
                    addBannerDrawListener();
                    ADManager.getInstance().resetGameFocus();
                }

                @Override
                public void onBannerClose(AdInfo adInfo) {
                    // The SDK close button only hides the layout through closeBanner. The view is
                    // kept for a later reshow.
                    closeBanner(adParam);
                }

                @Override
                public void onBannerAutoRefreshed(AdInfo adInfo) {
                    VigameLog.i("BannerAdActivity", "onBannerAutoRefreshed:"+adInfo.toString());
                    // A refresh can change the content height, so the size is checked again. The
                    // layout reappears only when no message ad is showing and the banner was not
                    // closed.
                    if(isBannerShowing) {
                        addBannerDrawListener();
                        if (mBannerLayout != null && mBannerLayout.getVisibility() != View.VISIBLE && !isMsgShowing && !isCloseBanner) {
                            mBannerLayout.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onBannerAutoRefreshFail(AdError adError) {
                    VigameLog.i("BannerAdActivity", "onBannerAutoRefreshFail");
                }
            });

            // Success is reported before the ad loads. A failure arrives later through
            // onBannerFailed.
            adParam.setStatusLoadSuccess();

            mBannerLayout = new FrameLayout(activity);
            // The container is 56 dp tall with the banner at bottom center, and its width wraps
            // the banner.
            int b56dp = AdUtils.dip2px(activity,56.0F);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, b56dp);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mBannerLayout.addView(mBannerView, lp);
            ADManager.getInstance().addView("banner", mBannerLayout);
            mBannerView.setUnitId(adParam.getCode());
            mBannerView.loadAd();
            // While a message ad is on screen, the new banner stays hidden until closeMsg shows
            // it.
            if (isMsgShowing) {
                mBannerLayout.setVisibility(View.GONE);
            }
            isBannerShowing = true;
        } else {
            // The newest param is stored, but only a hidden layout leads to openSuccess. An
            // already visible banner sends no callback for this call.
            mBannerADParam = adParam;
            if (mBannerLayout != null && mBannerLayout.getVisibility() != View.VISIBLE) {
                isCloseBanner = false;
                adParam.openSuccess();
                addBannerDrawListener();
                mBannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Adds a pre-draw hook on the layout's observer. The hook removes itself through the banner
     * view's observer on its first run.
     */
    private void addBannerDrawListener() {
        ViewTreeObserver vto = mBannerLayout.getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                mBannerView.getViewTreeObserver().removeOnPreDrawListener(this);
                // Example: banner height 150 px and inner content 180 px returns 180. At density
                // 3, 10 dp is 30 px, so 180 is not above 180 and the banner becomes 180 px tall.
                // Content of 200 px would leave the height as it is.
                int h = isBannerHeightMore(mBannerView, mBannerView.getHeight());
                if (h != -1) {

                    if (h > mBannerView.getHeight() + AdUtils.dip2px(mActivity, 10.0F)) { //此种情况不设置高度
                        return false;
                    }

                    ViewGroup.LayoutParams lp = mBannerView.getLayoutParams();
                    lp.height = h;
                    mBannerView.setLayoutParams(lp);
                }
                // Returning false cancels this draw pass, so the next pass lays out with the new
                // height.
                return false;

            }
        });
    }

    /**
     * Hides the banner without destroying it. mBannerADParam is cleared, and isCloseBanner blocks
     * any automatic reshow.
     */
    public void closeBanner(ADParam adParam) {
        VigameLog.i(TAG, "closeBanner id:" + adParam.getId());
        adParam.setStatusClosed();
        mBannerADParam = null;
        isCloseBanner = true;
        if (mBannerLayout != null) {
            mBannerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the first-child chain from parentView and returns the first height greater than h,
     * or -1. A child that is not a ViewGroup makes the cast throw, which ends the walk with -1.
     * Called with the banner's own height, the top level never matches, so only descendants count.
     */
    private int isBannerHeightMore(ViewGroup parentView, int h) {
        if (parentView != null) {
            if (parentView.getHeight() > h) {
                return parentView.getHeight();
            }
            if (parentView.getChildCount() > 0) {
                try{
                    return isBannerHeightMore((ViewGroup)parentView.getChildAt(0), h);
                }catch (Throwable e){
                    return -1;
                }

            } else {
                return -1;
            }
        }
        return -1;
    }

    /**
     * Destroys the view, empties the layout, closes the "banner" layer and clears both references.
     * addBannerDrawListener reads mBannerLayout, so it must not run after this.
     */
    private void removeBanner() {
        VigameLog.i(TAG, "removeBanner");
        isBannerShowing = false;
        isBannerLoading = false;
        if (mBannerView != null) {
            mBannerView.destroy();
            if (mBannerLayout != null) {
                mBannerLayout.removeAllViews();
            }
        }
        ADManager.getInstance().closeAd("banner");
        mBannerLayout = null;
        mBannerView = null;
    }

    /**--------------------------------------视频===============================   */
    private boolean isRewardShowing = false;

    /**
     * Reuses a ready ad for the code without a new request. Otherwise, and also while a video is
     * playing, it creates a new RewardVideoAd, replaces the map entry and starts its load.
     */
    public void loadVideo(final Activity activity, String code, final ADParam adParam) {
        // Cleared on every call, so the only param remembered for the close-time reload is one
        // from a load made during playback.
        mTVideoADParam = null;
        VigameLog.i(TAG, "load video:" + code + " -- activity = " + activity.getClass().getSimpleName() + "  -- " + activity);
        RewardVideoAd mAdvertiser = mATRewardVideoAdMap.get(code);
        if (mAdvertiser != null) {
            // During playback, the param is kept for the reload in onRewardedVideoAdClosed, and a
            // new ad is still requested below.
            if (isRewardShowing) {
                mTVideoADParam = adParam;
            }else if(mAdvertiser.isAdReady()){
                if (adParam != null) {
                    adParam.setStatusLoadSuccess();
                }
                return;
            }
        }
        mVideoADParam = adParam;
        // Cancels the pending readiness retries of an earlier load: each load has its own first
        // check, and only the newest request is polled again.
        if (mHandler != null) {
            mHandler.removeCallbacks(mVideoRunnable);
        }
        VigameLog.i(TAG + " 测试 - ", "map：" + "key=" + "channel" + " value=" + getCustomMap().get("myChannel").toString());
        AdSdk.initPlacementCustomMap(code,getCustomMap());
        mAdvertiser = new RewardVideoAd(activity, code);
        mAdvertiser.setAdListener(new RewardVideoAdListener(){

            @Override
            public void onRewardedVideoAdLoaded() {
                VigameLog.i(TAG, "Video load success,code=" + code);
                if (adParam != null) {
                    // Success is not reported here. 1 s later mVideoRunnable checks isAdReady for
                    // this load's param and sets the status.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mVideoADParam = adParam;
                            mVideoRunnable.run();
                        }
                    },1000);
                    ADManager.getInstance().onADTJ(adParam, 0, 1); //广告tj
                }
            }
            @Override
            public void onRewardedVideoAdFailed(AdError adError) {
                VigameLog.e(TAG, "Video load failed,adcode=" + code + "errorMsg=" + adError.getCode() + " " + adError.getDesc());
                if (adParam != null) {
                    adParam.setStatusLoadFail();
                    ADManager.getInstance().onADTJ(adParam, 0, 0); //广告tj
                }
                // A failed load drops the entry, so the next loadVideo starts fresh instead of
                // finding a dead object.
                closeVideo(code);
            }

            @Override
            public void onRewardedVideoAdPlayStart(AdInfo adInfo) {
                VigameLog.i(TAG, "onRewardedVideoAdPlayStart:\n" + adInfo.toString());
            }

            @Override
            public void onRewardedVideoAdPlayEnd(AdInfo adInfo) {
                VigameLog.i(TAG, "Video onVideoPlayComplete,videoComplete");
                if (adParam != null) {
                    ADManager.getInstance().onADTJ(adParam, 1, 1);
                }
                if (ADManager.getInstance().getActivity() != null) {
                    AudioManager audioManager = (AudioManager) ADManager.getInstance().getActivity().getSystemService(Context.AUDIO_SERVICE);
                    // Puts back the volume saved in openVideo, with the flag that removes any
                    // sound or vibration from the change.
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,currentVol,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                }
            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError adError, AdInfo adInfo) {
                VigameLog.i(TAG, "onRewardedVideoAdPlayFailed error:" + adError.printStackTrace());
                isRewardShowing = false;
                if (adParam != null) {
                    adParam.openFail();
                }
            }


            @Override
            public void onRewardedVideoAdClosed(AdInfo adInfo) {
                VigameLog.i(TAG, "onRewardedVideoAdClosed isReward:" + isReward);
                isRewardShowing = false;
                // The reward counts only if onReward fired before close. Otherwise a toast appears
                // and the param gets openFail.
                if (isReward) {
                    if (adParam != null) {
                        adParam.openSuccess();
                    }
                    isReward = false;
                } else {
                    Toast.makeText(ADManager.getInstance().getActivity(),"没观看完视频，无法获得奖励",Toast.LENGTH_LONG).show();
                    if (adParam != null) {
                        adParam.openFail();
                    }
                }
                if(adParam != null){
                    adParam.setStatusClosed();
                }
                // Preloads the next video for the same code. It uses the param from a load that
                // arrived during playback, or null.
                loadVideo(activity,code,mTVideoADParam);
                if (ADManager.getInstance().getActivity() != null) {
                    AudioManager audioManager = (AudioManager) ADManager.getInstance().getActivity().getSystemService(Context.AUDIO_SERVICE);
                    audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVol, 0);
                }
            }

            @Override
            public void onRewardedVideoAdPlayClicked(AdInfo adInfo) {
                VigameLog.i(TAG, "Video clicked");
                if (adParam != null) {
                    adParam.onClicked();
                    ADManager.getInstance().onADTJ(adParam, 2, 1);
                }
            }

            @Override
            public void onReward(AdInfo adInfo) {
                VigameLog.e(TAG, "onReward:\n" + adInfo.toString());
                isReward = true;
            }
        });
        mAdvertiser.load();
        mATRewardVideoAdMap.put(code, mAdvertiser);
    }

    private int reLoadVideoCount = 0;
    /**
     * Polls readiness up to 3 more times, 10 s apart. When the ad is still not ready, about 31 s
     * after the load callback, the entry is dropped and a new load starts. The retry counter is
     * reset on success and on that path.
     */
    private Runnable mVideoRunnable = new Runnable() {
        @Override
        public void run() {
            // Nothing is polled when the newest load had no param. This covers the close-time
            // reload with a null param, whose load callback posts nothing.
            if(mVideoADParam != null) {
                RewardVideoAd mAdvertiser = mATRewardVideoAdMap.get(mVideoADParam.getCode());
                if (mAdvertiser != null && mAdvertiser.isAdReady()) {
                    VigameLog.i(TAG, "loadVideo success");
                    mVideoADParam.setStatusLoadSuccess();
                    reLoadVideoCount = 0;
                } else {
                    if (reLoadVideoCount < 3) {
                        reLoadVideoCount = reLoadVideoCount + 1;
                        if (mHandler != null) {
                            mHandler.removeCallbacks(mVideoRunnable);
                            // removeCallbacks runs first so that at most one retry is ever
                            // pending.
                            mHandler.postDelayed(mVideoRunnable,10*1000);
                        }
                    } else {
                        reLoadVideoCount = 0;
                        closeVideo(mVideoADParam.getCode());
                        // The reload uses VigameLoader.mActivity and the same param, so the cycle
                        // begins again from the new load callback.
                        loadVideo(VigameLoader.mActivity, mVideoADParam.getCode(), mVideoADParam);
                    }
                }
            }
        }
    };

    /**
     * Saves the music volume before showing, so the listener can restore it after playback.
     */
    public void openVideo(final Activity activity, ADParam adParam) {
        VigameLog.i(TAG, "open video:"+ adParam.getCode() +" - activity = " + activity.getClass().getSimpleName() + "  -- " + activity);
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        currentVol = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        RewardVideoAd mAdvertiser = mATRewardVideoAdMap.get(adParam.getCode());
        if (mAdvertiser != null) {
            isRewardShowing = true;
            mAdvertiser.show(activity);
        } else {
            adParam.openFail();
        }
        // The entry is dropped right after show, so the next loadVideo for this code always builds
        // a new ad. isRewardShowing stays true until the video closes or fails to play.
        closeVideo(adParam.getCode());
    }

    /**
     * Same single-removal pattern as closeIntersitial. A missing code leaves the map unchanged.
     */
    public void closeVideo(String code) {
        for (Map.Entry<String, RewardVideoAd> entry : mATRewardVideoAdMap.entrySet()) {
            if (TextUtils.equals(code,entry.getKey())) {
                mATRewardVideoAdMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**--------------------------------------消息===============================   */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * An existing loader for the code, whether loaded or still pending, counts as success without
     * a second request.
     */
    public void loadMsg(final Activity activity, ADParam adParam) {
        if (mNativeAdMap.containsKey(adParam.getCode())) {
            VigameLog.i(TAG, "onNativeAdLoaded");
            adParam.setStatusLoadSuccess();
            return;
        }
        VigameLog.i(TAG, "loadMsg code:" + adParam.getCode() + " id:" + adParam.getId());
        AdSdk.initPlacementCustomMap(adParam.getCode(), getCustomMap());
        NativeAdLoader mATNativeLoader = new NativeAdLoader(activity, adParam.getCode(), new NativeAdLoadListener() {
            @Override
            public void onNativeAdLoaded() {
                VigameLog.i(TAG, "onNativeAdLoaded");
                // The loaded NativeAd goes into the single pending slot. If the loader yields
                // none, it is dropped and loadMsg runs again, which makes a new request.
                if (mNativeAdMap.get(adParam.getCode()) != null) {
                    mTNativeAd = mNativeAdMap.get(adParam.getCode()).getNativeAd();
                    if(mTNativeAd != null) {
                        ADManager.getInstance().onADTJ(adParam, 0, 1);//广告tj
                        adParam.setStatusLoadSuccess();
                        return;
                    }
                }
                removeMsg(adParam);
                loadMsg(VigameLoader.mActivity,adParam);

            }
            @Override
            public void onNativeAdLoadFail(AdError adError) {
                VigameLog.i(TAG, "onNativeAdLoadFail, " + adError.printStackTrace());
                // The failed loader is not removed, so a later loadMsg for this code returns
                // success at once. openMsg then drops it when no ad is pending.
                adParam.setStatusLoadFail();
                ADManager.getInstance().onADTJ(adParam, 0, 0);//广告tj
            }
        });
        SharedPreferences sharedPreferences = activity.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        int height = sharedPreferences.getInt("height",0); //设置返回的原生广告大小
        int width = sharedPreferences.getInt("width",0);
        // Example: a 1080 px wide screen gives width 864 and height 864*213*2/720 = 511 with
        // integer division.
        if(width == 0 || height == 0){
            WindowManager windowsManager = mActivity.getWindowManager();
            DisplayMetrics dm = new DisplayMetrics();
            windowsManager.getDefaultDisplay().getMetrics(dm);
            width = dm.widthPixels*4/5;
            height = (dm.widthPixels*4/5)*213*2/720;
        }
        Map<String, Object> localExtra = new HashMap<>();
        localExtra.put("key_width", width);
        localExtra.put("key_height", height);
        // The size reaches the SDK as local extras under key_width and key_height.
        mATNativeLoader.setLocalExtra(localExtra);
        mATNativeLoader.makeAdRequest();
        mNativeAdMap.put(adParam.getCode(), mATNativeLoader);
    }

    /**
     * The loader for the code must still be in the map, and an ad must be pending. The pending ad
     * may come from any message code, because mTNativeAd is shared.
     */
    public void openMsg(Activity activity, ADParam adParam) {
        if (mNativeAdMap.get(adParam.getCode()) == null) {
            VigameLog.e(TAG, "openMsg error");
            adParam.openFail();
            return;
        }
        if(mTNativeAd == null){
            VigameLog.e(TAG, "openMsg error");
            adParam.openFail();
            closeMsg(adParam);
            removeMsg(adParam);
            return;
        }

        // The loaded ad becomes the showing ad and is taken, so a later open waits for a new load.
        mNativeAd = mTNativeAd;
        mTNativeAd = null;
        VigameLog.i(TAG, "openMsg code:" + adParam.getCode() + " id:" + adParam.getId());

        // Only the impression callback sets this to true, and that is what keeps a new banner
        // hidden.
        isMsgShowing =false;
        mNativeAd.setNativeEventListener(new NativeEventListener() {
            @Override
            public void onAdImpressed(ATNativeAdView view, AdInfo adInfo) {
                VigameLog.i(TAG, "native ad onAdImpressed:\n" + adInfo.toString());
                isMsgShowing = true;
                adParam.openSuccess();
                ADManager.getInstance().onADTJ(adParam, 1, 1); //广告tj
            }

            @Override
            public void onAdClicked(ATNativeAdView view, AdInfo adInfo) {
                //ad was clicked
                VigameLog.i(TAG, "native ad onAdClicked:\n" + adInfo.toString());
                adParam.onClicked();
                ADManager.getInstance().onADTJ(adParam, 2, 1); //广告tj
            }

            @Override
            public void onAdVideoStart(ATNativeAdView view) {
                //视频开始播放时 ，会触发该回调方法
                VigameLog.i(TAG, "native ad onAdVideoStart");
            }

            @Override
            public void onAdVideoEnd(ATNativeAdView view) {
                //视频播放结束时 ，会触发该回调方法
                VigameLog.i(TAG, "native ad onAdVideoEnd");
            }

            @Override
            public void onAdVideoProgress(ATNativeAdView view, int progress) {
                // 视频播放进度变化时 ，会触发此回调方法
                VigameLog.i(TAG, "native ad onAdVideoProgress:" + progress);
            }
        });
        // The SDK's close button and the renderer's own close callback both end in closeMsg, which
        // destroys the ad and restores the banner.
        mNativeAd.setDislikeCallbackListener(new DislikeCallbackListener() {
            @Override
            public void onAdCloseButtonClick(ATNativeAdView view, AdInfo adInfo) {
                //ad was closed by click x_button
                VigameLog.i(TAG, "native ad onAdCloseButtonClick");
                closeMsg(adParam);
            }
        });

        NativeDemoRender nativeAdRender = new NativeDemoRender(activity);
        nativeAdRender.setAdParam(adParam);
        nativeAdRender.setCallBack(new NativeDemoRender.OnCloseCallback() {
            @Override
            public void onClose() {
                closeMsg(adParam);
            }
        });
        // new ATNativeAdView
        ATNativeAdView anyThinkNativeAdView = new ATNativeAdView(activity);
        // A render failure reports openFail and destroys the ad through closeMsg. The loader entry
        // remains in that case.
        try{
            // render view
            mNativeAd.renderAdView(anyThinkNativeAdView, nativeAdRender);
        }catch (Exception e){
            e.printStackTrace();
            VigameLog.e(TAG, "mNativeAd.renderAdView error");
            adParam.openFail();
            closeMsg(adParam);
            return;
        }
        anyThinkNativeAdView.setVisibility(View.VISIBLE);
        // prepare view
        mNativeAd.prepare(anyThinkNativeAdView, nativeAdRender.getClickView(), null);

        String sw = adParam.getValue("width");
        int width = -1;
        // An empty width leaves -1, which equals MATCH_PARENT, and the height then wraps the ad.
        if (sw.length() > 0) {
            width = Integer.parseInt(sw);
        }
        // the height value is only parsed; the view height follows the width
        String sh = adParam.getValue("height");
        if (sh.length() > 0) {
            Integer.parseInt(sh);
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = width;
        // Height is width + 3, so the view is nearly square; for example, width 720 gives 723.
        params.height = width < 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : width + 3;
        String sx = adParam.getValue("x");
        int x = -1;
        if (sx.length() > 0) {
            x = Integer.parseInt(sx);
        }
        String sy = adParam.getValue("y");
        int y = -1;
        if (sy.length() > 0) {
            // y moves up by width*84/720 + width*6/720. Width 720 shifts it 90 px, while width -1
            // shifts it 0, because integer division truncates toward zero.
            y = Integer.parseInt(sy) - (width*28*3 / 720 + width*2*3 / 720);
        }
        // A missing x or y leaves a margin of -1. The right and bottom margins are -1 on every
        // path.
        params.setMargins(x, y, -1, -1);
        VigameLog.i(TAG, "x=" + x + "  y=" + y + " with=" + params.width + " height=" + params.height);
        ADManager.getInstance().addView("msg", anyThinkNativeAdView, params);
        // Dropping the loader after display makes the next loadMsg request a new ad.
        removeMsg(adParam);
    }

    /**
     * Closes the "msg" layer first, then destroys the shown ad. Any exception in that step is
     * swallowed, so the param is still marked closed.
     */
    public void closeMsg(ADParam adParam) {
        ADManager.getInstance().closeAd("msg");
        try {
            VigameLog.i(TAG, "native Msg destroy nativeAd");
            isMsgShowing = false;
            if(mNativeAd != null) {
                mNativeAd.destory();
            }
            mNativeAd =  null;
            // Shows again a banner that was hidden while the message ad was up, unless the user
            // closed the banner.
            if (mBannerLayout != null && mBannerLayout.getVisibility() != View.VISIBLE && !isCloseBanner) {
                mBannerLayout.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        adParam.setStatusClosed();
    }

    public void removeMsg (ADParam adParam) {
        for (Map.Entry<String, NativeAdLoader> entry : mNativeAdMap.entrySet()) {
            if (TextUtils.equals(adParam.getCode(),entry.getKey())) {
                mNativeAdMap.remove(entry.getKey());
                break;
            }
        }
    }

    /**
     * Builds a new map on every call, so each request sees the latest channel. The stored or
     * fetched value wins over Utils.getChannel().
     */
    private Map<String, Object> getCustomMap() {
        Map<String, Object> map = new HashMap<>();
        if (!TextUtils.isEmpty(mCustomMapValue)) {
            map.put("myChannel", mCustomMapValue);
        } else {
            map.put("myChannel", Utils.getChannel());
        }
        return map;
    }

    /**
     * Releases the shown native ad, the banner view, every handler callback and each
     * interstitial's runnables. Errors are swallowed, so mInstance is cleared in every case.
     */
    public void onDestroy() {
        try{
            if (mNativeAd != null) {
                mNativeAd.destory();
            }
            if (mBannerView != null) {
                mBannerView.destroy();
            }

            if(mHandler != null){
                mHandler.removeCallbacksAndMessages(null);
            }

            if(mATInterstitialMap.size()>0){
                Iterator<Map.Entry<String,TopOnIntersitial>> iter = mATInterstitialMap.entrySet().iterator();
                while (iter.hasNext()){
                    Map.Entry<String,TopOnIntersitial> entry = iter.next();
                    TopOnIntersitial mIntersitial = entry.getValue();
                    mIntersitial.removeRunnable();
                }
            }
        }catch (Throwable e){}
        mInstance = null;
    }

    public void onPause() {
        if(mNativeAd != null) {
            mNativeAd .onPause();
        }
    }

    public void onResume() {
        if(mNativeAd != null) {
            mNativeAd .onResume();
        }
        // Coming back after a splash click closes the splash here instead of waiting for a dismiss
        // callback.
        if (isSplashClicked && splashAd != null ) {
            closeSplash(mSplashADParam);
        }
        ADManager.getInstance().resetGameFocus();
    }

    /**
     * 创建广告策略参数
     */
    private AdRequestInfo createAdInfo(String code) {
        AdRequestInfo adInfo = null;

        Map<String, String> splashConfig = getInstance().getSplashConfig();
        if (splashConfig == null || splashConfig.size() == 0) {
            return null;
        }
        String appId = splashConfig.get("appId");
        String template = splashConfig.get("template");
        String placementId = splashConfig.get("placementId");
        String adSourceId = splashConfig.get("adsourceId");
        try {
            // A missing sourcetype makes the string switch throw. The catch logs it and the method
            // returns null.
            switch (splashConfig.get("sourcetype")) {
                case "toutiao":
                    // Only this case reads template; it passes true when template equals "1".
                    adInfo = new TTATRequestInfo(appId, placementId,
                            TextUtils.equals(template, "1"));
                    adInfo.setAdSourceId(adSourceId);
                    break;
                case "qq":
                    adInfo = new GDTATRequestInfo(appId, placementId);
                    adInfo.setAdSourceId(adSourceId);
                    break;
                case "baidu":
                    adInfo = new BaiduATRequestInfo(appId, placementId);
                    adInfo.setAdSourceId(adSourceId);
                    break;
                case "kuaishou":
                    adInfo = new KSATRequestInfo(appId, placementId);
                    adInfo.setAdSourceId(adSourceId);
                    break;
                default:
            }
        }catch (Throwable e) {
            VigameLog.e(TAG, "createAdInfo error:" + e.getMessage());
        }
        return adInfo;
    }
}
