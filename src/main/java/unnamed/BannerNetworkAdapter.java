/*
 * Contract a banner network adapter implements: fetch reports load results through an
 * ItemListener, and show reports through a BannerListener whose bannerShown passes the width and
 * height that BannerAdapterItem keeps as its BannerSize.
 */
package unnamed;

public interface BannerNetworkAdapter {
    interface BannerListener {
        void bannerShown(int w, int h);
        void bannerShowFailed(int code, String description);
        void bannerClicked();
    }

    void fetch(ItemListener listener);
    void show(ShowParams showParams, BannerListener listener);

    BannerAdapterFactory NONE = new BannerAdapterFactory() {
        @Override
        public BannerNetworkAdapter create(LineItem lineItem, SdkContext context) {
            return null;
        }
    };

    interface BannerAdapterFactory {
        BannerNetworkAdapter create(LineItem lineItem, SdkContext context);
    }
}
