// Plain stand-in for the host game framework: unit conversion.
package com.norneVio.utils;

import android.content.Context;

public class AdUtils {

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
