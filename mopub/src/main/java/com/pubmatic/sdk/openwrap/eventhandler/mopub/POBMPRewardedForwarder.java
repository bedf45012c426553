/*
 * The rewarded variant of the interstitial forwarder, reporting under the "rewarded" key and tied
 * to one MoPub ad unit id. Instead of showing a held interstitial, an impression shows the MoPub
 * rewarded ad for that ad unit with the optional custom data, then forwards. Failures pass the ad
 * unit id and custom data in extraData, and reward completion is forwarded to trackAdComplete.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.mobileads.MoPubRewardedAds;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrap.core.POBRewardedAdInteractionListener;

import java.util.HashMap;
import java.util.Map;

/**
 * POBMPRewardedForwarder act like {@link POBMPInterstitialForwarder} but also implements
 * POBRewardedAdInteractionListener which gives additional capability to listen about reward
 */
class POBMPRewardedForwarder extends POBMPInterstitialForwarder implements POBRewardedAdInteractionListener {
    @NonNull
    private final String adUnitId;
    /**
     * custom data passed to MoPub when showing the rewarded ad
     */
    @Nullable
    private String customData;
    public POBMPRewardedForwarder(@NonNull String adUnitId) {this.adUnitId = adUnitId;}
    /**
     * This must be set before the impression or failure to take effect, since both read the field
     * at call time.
     */
    public void setCustomData(@Nullable String customData) {
        this.customData = customData;
    }

    @Override
    public void trackImpression() {
        // Does not call the superclass, so showInterstitial never runs here.
        MoPubRewardedAds.showRewardedAd(adUnitId, customData);
        if(listener != null) {
            listener.trackImpression("rewarded");
        }
    }

    @Override
    public void trackClick() {
        if(listener != null) {
            listener.trackClick("rewarded");
        }
    }

    @Override
    public void trackAdShown() {
        if(listener != null) {
            listener.trackAdShown("rewarded");
        }
    }

    @Override
    public void trackAdDismissed() {
        if(listener != null) {
            listener.trackAdDismissed("rewarded");
        }
    }

    @Override
    public void trackAdFailed(@NonNull POBError error) {
        if(listener != null) {
            // Sized for the two keys; a null customData is stored as a null value, which HashMap
            // allows.
            Map<String, String> extraData = new HashMap<>(2);
            extraData.put(POBMPUtils.KEY_MOPUB_AD_UNIT_ID, adUnitId);
            extraData.put(POBMPUtils.KEY_MOPUB_CUSTOM_DATA, customData);
            listener.trackAdFailure("rewarded", error, extraData);
        }
    }

    @Override
    public void trackAdComplete(@Nullable POBReward reward) {
        if(listener != null) {
            listener.trackAdComplete("rewarded", reward);
        }
    }
}
