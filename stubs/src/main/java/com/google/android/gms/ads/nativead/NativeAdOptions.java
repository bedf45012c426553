// Stand-in for the ad SDK's NativeAdOptions, for running the library here; not the real SDK.
package com.google.android.gms.ads.nativead;

/** Options for native ads loaded through an AdLoader; the stand-in has none and only passes it on. */
public class NativeAdOptions {

    public NativeAdOptions() {
    }
}
