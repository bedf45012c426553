// Stand-in for the ad server SDK's main class, for running the library here; not the real SDK.
package com.mopub.common;

/** Holds the version that the library logs (read by reflection). */
public final class MoPub {

    /** Version of this stand-in. */
    public static final String SDK_VERSION = "stand-in-1.0";

    private MoPub() {
    }
}
