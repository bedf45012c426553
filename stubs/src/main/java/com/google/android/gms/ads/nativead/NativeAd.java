// Stand-in for the ad SDK's NativeAd, for running the library here; not the real SDK.
package com.google.android.gms.ads.nativead;

/** A native ad of the ad server, with a headline. */
public class NativeAd {

    /** Told when an AdLoader has loaded a native ad. */
    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    private final String headline;
    private boolean destroyed;

    /**
     * A concrete class holding only a headline, whereas the real NativeAd is abstract and built by
     * the SDK.
     */
    public NativeAd(String headline) {
        this.headline = headline;
    }

    public String getHeadline() {
        return headline;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
