// Stand-in for the ad SDK's AdListener, for running the library here; not the real SDK.
package com.google.android.gms.ads;

/** Receives the events of ads loaded through an {@link AdLoader}. Every method does nothing by default. */
public abstract class AdListener {

    /**
     * There is no onAdLoaded here, unlike the real AdListener.
     */
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
