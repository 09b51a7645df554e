package unnamed;

public final class BannerSize {
    /**
     * The size of a banner that has not been shown.
     */
    public static final BannerSize nil = new BannerSize(0, 0);

    private final int width;
    private final int height;

    public BannerSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
