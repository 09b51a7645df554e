// Plain stand-in for the host game framework: the ad manager that places the agent's views in the
// activity's content and receives its reports.
package com.norneVio;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.libVigame.VigameLoader;

import java.util.HashMap;
import java.util.Map;

public class ADManager {
    private static final String TAG = "ADManager";
    private static ADManager instance;
    private final Map<String, View> views = new HashMap<>();

    public static ADManager getInstance() {
        if (instance == null) {
            instance = new ADManager();
        }
        return instance;
    }

    public void onADTJ(ADParam adParam, int type, int result) {
        Log.i(TAG, "onADTJ code=" + adParam.getCode() + " type=" + type + " result=" + result);
    }

    public void onADAgentInitFinish(String agentName) {
        Log.i(TAG, "onADAgentInitFinish " + agentName);
    }

    public void addView(String name, View view) {
        addView(name, view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Puts the view into the activity's content; a view added earlier under the same name is removed.
     */
    public void addView(String name, View view, FrameLayout.LayoutParams params) {
        closeAd(name);
        ViewGroup content = VigameLoader.mActivity.findViewById(android.R.id.content);
        content.addView(view, params);
        views.put(name, view);
    }

    public void closeAd(String name) {
        View view = views.remove(name);
        if (view != null && view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void resetGameFocus() {
        Log.i(TAG, "resetGameFocus");
    }

    public Activity getActivity() {
        return VigameLoader.mActivity;
    }
}
