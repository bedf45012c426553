/*
 * Bridges the OpenWrap full-screen interaction callbacks to the custom event listener under the
 * "interstitial" key. It also holds the MoPub interstitial that was loaded but not yet shown. The
 * first impression or failure callback calls show on that interstitial and drops the reference, so
 * later callbacks only forward.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubInterstitial;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBFullScreenAdInteractionListener;

/**
 * Forwards full-screen interstitial events to the custom event listener, showing the pending
 * MoPub interstitial once on impression or failure.
 */
class POBMPInterstitialForwarder extends POBEventForwarder implements POBFullScreenAdInteractionListener {
    @Nullable
    private MoPubInterstitial interstitial;
    POBMPInterstitialForwarder(@NonNull MoPubInterstitial interstitial) {this.interstitial = interstitial;}
    /**
     * Leaves the interstitial null, so showInterstitial does nothing and the callbacks only
     * forward.
     */
    POBMPInterstitialForwarder() {}

    /**
     * Clearing the field after show makes this one-shot: a failure after an impression, or a
     * second impression, does not show again.
     */
    private void showInterstitial() {
        if(interstitial != null) {
            interstitial.show();
            interstitial = null;
        }
    }

    @Override
    public void trackImpression() {
        showInterstitial();
        if(listener != null) {
            listener.trackImpression("interstitial");
        }
    }

    @Override
    public void trackClick() {
        if(listener != null) {
            listener.trackClick("interstitial");
        }
    }

    @Override
    public void trackAdShown() {
        if(listener != null) {
            listener.trackAdShown("interstitial");
        }
    }

    @Override
    public void trackAdDismissed() {
        if(listener != null) {
            listener.trackAdDismissed("interstitial");
        }
    }

    @Override
    public void trackAdFailed(POBError error) {
        showInterstitial();
        if(listener != null) {
            listener.trackAdFailure("interstitial", error, null);
        }
    }

}
