// Stand-in for the ad SDK's FullScreenContentCallback, for running the library here; not the real SDK.
package com.google.android.gms.ads;

/** Receives the events of a full screen ad being shown. Every method does nothing by default. */
public abstract class FullScreenContentCallback {

    public void onAdShowedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdImpression() {
    }

    public void onAdClicked() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
