// Plain stand-in for the TopOn ad SDK: the material of a native ad (fixed text, no image URLs).
package unnamed;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class NativeAdData {

    /**
     * Returns a plain FrameLayout as the media view.
     */
    public View getAdMediaView(ViewGroup parent, int width) {
        FrameLayout mediaView = new FrameLayout(parent.getContext());
        mediaView.setBackgroundColor(Color.rgb(0x90, 0xA4, 0xAE));
        return mediaView;
    }

    public String getMainImageUrl() {
        return "";
    }

    public String getAdChoiceIconUrl() {
        return "";
    }

    public String getTitle() {
        return "Sample ad title";
    }

    public String getDescriptionText() {
        return "Sample ad description";
    }

    public String getCallToActionText() {
        return "Install";
    }

    public String getAdFrom() {
        return "Ad";
    }
}
