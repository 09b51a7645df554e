// Plain stand-in for the Facebook Audience Network SDK: the banner size, full width and a height in dp.
package com.facebook.ads;

public final class AdSize {
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

    private final int height;

    private AdSize(int height) {
        this.height = height;
    }

    /**
     * Height in dp.
     */
    public int getHeight() {
        return height;
    }
}
