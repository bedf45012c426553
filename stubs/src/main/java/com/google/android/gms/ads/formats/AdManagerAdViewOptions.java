// Stand-in for the ad SDK's AdManagerAdViewOptions, for running the library here; not the real SDK.
package com.google.android.gms.ads.formats;

/** Options for banners loaded through an AdLoader; the stand-in has none and only passes it on. */
public class AdManagerAdViewOptions {

    public AdManagerAdViewOptions() {
    }
}
