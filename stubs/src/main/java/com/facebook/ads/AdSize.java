// Stand-in for the ad-network SDK class com.facebook.ads.AdSize, for running the library here; not the real SDK.
package com.facebook.ads;

/** A banner size in dp. The named sizes are the common banner sizes of those heights. */
public final class AdSize {

    /**
     * In the real SDK the height-named banner sizes fill the available width; here they have fixed
     * widths.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize(320, 50);
    public static final AdSize BANNER_HEIGHT_90 = new AdSize(728, 90);
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
