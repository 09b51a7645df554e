/*
 * Keeps only the application context of the context it is given, never that context itself.
 */
package unnamed;

import android.content.Context;

public final class ContextReference {
    private final Context appContext;

    public ContextReference(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
