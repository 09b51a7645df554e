/*
 * Writes every message at info priority under the AdSdk tag.
 */
package unnamed;

import android.util.Log;

import by.saygames.med.LogLevel;

public final class Logger {
    private static final String TAG = "AdSdk";

    public static void log(LogLevel level, String message) {
        Log.i(TAG, message);
    }
}
