// Plain stand-in for the host game framework: holds the game's activity and makes the blank splash view.
package com.libVigame;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

public class VigameLoader {
    public static Activity mActivity;

    public static View createSplashView(Activity activity) {
        View view = new View(activity);
        view.setBackgroundColor(Color.WHITE);
        return view;
    }
}
