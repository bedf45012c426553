// Stand-in for the ad-network SDK interface com.facebook.ads.AdListener, for running the library here; not the real SDK.
package com.facebook.ads;

/** Load and life-cycle callbacks of an ad, all called on the main thread. */
public interface AdListener {
    void onError(Ad ad, AdError adError);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
