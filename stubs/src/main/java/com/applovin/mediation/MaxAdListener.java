// Stand-in for the ad-network SDK interface com.applovin.mediation.MaxAdListener, for running the library here; not the real SDK.
package com.applovin.mediation;

/** Load and show callbacks of an ad, all called on the main thread. */
public interface MaxAdListener {
    void onAdLoaded(MaxAd ad);

    void onAdDisplayed(MaxAd ad);

    void onAdHidden(MaxAd ad);

    void onAdClicked(MaxAd ad);

    void onAdLoadFailed(String adUnitId, MaxError error);

    void onAdDisplayFailed(MaxAd ad, MaxError error);
}
