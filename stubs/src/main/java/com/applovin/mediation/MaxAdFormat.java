// Stand-in for the ad-network SDK class com.applovin.mediation.MaxAdFormat, for running the library here; not the real SDK.
package com.applovin.mediation;

/** The banner formats: 320x50, 300x250 and 728x90. */
public final class MaxAdFormat {

    public static final MaxAdFormat BANNER = new MaxAdFormat("BANNER");
    public static final MaxAdFormat MREC = new MaxAdFormat("MREC");
    /**
     * Only banner formats exist here; the real MaxAdFormat also has INTERSTITIAL and REWARDED.
     */
    public static final MaxAdFormat LEADER = new MaxAdFormat("LEADER");

    private final String label;

    private MaxAdFormat(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
