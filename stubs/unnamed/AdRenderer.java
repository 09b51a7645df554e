// Plain stand-in for the TopOn ad SDK: the app's renderer of a native ad.
package unnamed;

import android.content.Context;
import android.view.View;

public interface AdRenderer<T> {
    View createView(Context context, int networkType);

    void renderAdView(View view, T ad);
}
