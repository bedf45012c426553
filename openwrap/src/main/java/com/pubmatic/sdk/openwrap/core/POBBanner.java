/*
 * Holds the sizes of a banner impression; the array is kept and returned by reference, not copied,
 * so a change made by any holder shows through.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBAdSize;

/**
 * The banner object of an impression: its sizes.
 */
public class POBBanner {

    @NonNull
    private final POBAdSize[] adSizes;

    public POBBanner(@NonNull POBAdSize[] adSizes) {
        this.adSizes = adSizes;
    }

    @NonNull
    public POBAdSize[] getAdSizes() {
        return adSizes;
    }
}
