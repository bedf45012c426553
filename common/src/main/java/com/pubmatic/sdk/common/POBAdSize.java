/*
 * Immutable width and height pair with value equality, so equal sizes match as map keys; three
 * common banner sizes come ready-made.
 */
package com.pubmatic.sdk.common;

import androidx.annotation.NonNull;

/**
 * Width and height of an ad, in dp.
 */
public class POBAdSize {

    public static final POBAdSize BANNER_SIZE_320x50 = new POBAdSize(320, 50);
    public static final POBAdSize BANNER_SIZE_300x250 = new POBAdSize(300, 250);
    public static final POBAdSize BANNER_SIZE_728x90 = new POBAdSize(728, 90);

    private final int width;
    private final int height;

    public POBAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getAdWidth() {
        return width;
    }

    public int getAdHeight() {
        return height;
    }

    @Override
    public boolean equals(Object other) {
        // Equal only to another POBAdSize with both dimensions the same; an instance of a subclass
        // can compare equal too.
        return other instanceof POBAdSize && ((POBAdSize) other).width == width && ((POBAdSize) other).height == height;
    }

    @Override
    public int hashCode() {
        // Consistent with equals; 320x50 gives 31*320+50 = 9970.
        return 31 * width + height;
    }

    @NonNull
    @Override
    public String toString() {
        // A 300x250 size prints as "300x250".
        return width + "x" + height;
    }
}
