// Stand-in for the ad-network SDK interface com.facebook.ads.InterstitialAdListener, for running the library here; not the real SDK.
package com.facebook.ads;

/** {@link AdListener} plus the full-screen display and dismiss callbacks. */
public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
