/*
 * Callbacks a forwarder makes on the custom event MoPub loaded, one per event of the OpenWrap ad.
 * Each names the ad format, so one implementation can serve both interstitial and rewarded ads.
 * POBMPCustomEvent implements it, and the reward passed with trackAdComplete may be null.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.openwrap.core.POBReward;

import java.util.Map;

/**
 * Receives, from a forwarder, what happened to the OpenWrap ad that a MoPub custom event stands
 * for. Each call names the ad format ("interstitial", "rewarded").
 */
interface POBCustomEventListener {

    void trackImpression(@NonNull String adFormatKey);

    void trackClick(@NonNull String adFormatKey);

    void trackAdShown(@NonNull String adFormatKey);

    void trackAdDismissed(@NonNull String adFormatKey);

    void trackAdComplete(@NonNull String adFormatKey, @Nullable POBReward reward);

    /**
     * @param extraData for rewarded ads, the MoPub ad unit id and custom data under
     *                  {@link POBMPUtils#KEY_MOPUB_AD_UNIT_ID} and
     *                  {@link POBMPUtils#KEY_MOPUB_CUSTOM_DATA}; null for interstitials
     */
    void trackAdFailure(@NonNull String adFormatKey, @NonNull POBError error, @Nullable Map<String, String> extraData);
}
