package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * Made by the caller around the container that banners are shown in. Each shown view replaces the
 * previous one, whose listener is told to destroy its ad.
 */
public final class ShowParams {
    private final ViewGroup container;
    private Listener current;

    public ShowParams(ViewGroup container) {
        this.container = container;
    }

    /**
     * Puts the view into the container and calls listener.onShown once the view has been laid out
     * with a height.
     */
    public void showAd(View view, Type type, final Listener listener) {
        if (current != null) {
            current.destroy();
        }
        current = listener;
        container.removeAllViews();
        view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (v.getHeight() == 0) return;
                v.removeOnLayoutChangeListener(this);
                listener.onShown(v);
            }
        });
        container.addView(view);
    }

    public enum Type {
        BannerDefault
    }

    public interface Listener {
        void onShown(View view);

        void destroy();
    }
}
