// Stand-in for the ad server SDK's interstitial, for running the library here; not the real SDK.
package com.mopub.mobileads;

/** An interstitial the library shows once; this stand-in only counts the shows. */
public class MoPubInterstitial {

    private int showCount;

    /**
     * Returns nothing here, where the SDK's show returns a boolean that tells whether the ad was
     * shown.
     */
    public void show() {
        showCount++;
    }

    /** How many times {@link #show()} was called. */
    public int getShowCount() {
        return showCount;
    }
}
