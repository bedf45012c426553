/*
 * A MoPub rewarded custom event that serves an OpenWrap bid already cached for the MoPub ad unit
 * and turns OpenWrap rewarded callbacks into MoPub interaction events. load takes the cached
 * config, attaches itself as listener of the config's rewarded forwarder and reports a load. The
 * forwarder then calls the track methods here during display. Each track method reports to MoPub
 * only when MoPub has set an interaction listener.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.AdData;
import com.mopub.mobileads.BaseAd;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAds;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.POBReward;

import java.util.Map;

@Keep
public class POBMPRewardedCustomEvent extends POBMPCustomEvent {

    @Override
    protected boolean checkAndInitializeSdk(@NonNull Activity activity, @NonNull AdData adData) {
        // Returning false reports that no network SDK initialization was done for this event.
        return false;
    }

    @Override
    protected void load(
      @NonNull Context context, @NonNull AdData adData) {
        POBLog.info(TAG, "load for Ad unitID = " + adData.getAdUnit());
        // Turns off MoPub's own impression and click tracking; impressions reach MoPub through
        // trackImpression when the forwarder reports them.
        setAutomaticImpressionAndClickTracking(false);
        POBMPBidCacheService bidCacheService = POBMPBidCacheService.getInstance();
        POBMPBidCacheService.BidConfig bidConfig;
        // Load succeeds only when the MoPub ad unit is non-null and the cache holds a config for
        // it; otherwise it fails with NO_FILL. The proxy is cast to POBMPRewardedForwarder, so a
        // config stored with another proxy type throws ClassCastException.
        if (adData.getAdUnit() != null &&
          (bidConfig = bidCacheService.popStoredConfig(adData.getAdUnit())) != null) {
            ((POBMPRewardedForwarder)bidConfig.getProxy()).setListener(this);
            // Marks the cached bid as the winner before MoPub learns that the ad loaded.
            bidConfig.getBid().setHasWon(true);
            POBLog.info(TAG, String.format("Executing MoPub's %s event for OpenWrap %s ad.", "loaded", "rewarded"));
            mLoadListener.onAdLoaded();
        }else {
            mLoadListener.onAdLoadFailed(MoPubErrorCode.NO_FILL);
        }
    }

    @Override
    public void trackImpression(@NonNull String adFormatKey) {
        if(mInteractionListener != null) {
            POBLog.info(TAG, String.format("Executing MoPub's %s event for OpenWrap %s ad.", "impression", adFormatKey));
            mInteractionListener.onAdImpression();
        }
    }

    @Override
    public void trackAdShown(@NonNull String adFormatKey) {
        if(mInteractionListener != null) {
            POBLog.info(TAG, String.format("Executing MoPub's %s event for OpenWrap %s ad.", "shown", adFormatKey));
            mInteractionListener.onAdShown();
        }
    }

    @Override
    public void trackAdDismissed(@NonNull String adFormatKey) {
        if(mInteractionListener != null) {
            POBLog.info(TAG, String.format("Executing MoPub's %s event for OpenWrap %s ad.", "dismissed", adFormatKey));
            mInteractionListener.onAdDismissed();
        }
    }

    @Override
    public void trackAdComplete(@NonNull String adFormatKey, @Nullable POBReward reward) {
        if(mInteractionListener != null) {
            POBLog.info(TAG, String.format("Executing MoPub's %s event for OpenWrap %s ad.", "complete", adFormatKey));
            // A reward with currency "coins" and amount 10 becomes MoPubReward.success("coins",
            // 10); a null reward completes with null.
            if(reward != null) {
                mInteractionListener.onAdComplete(MoPubReward.success(reward.getCurrencyType(), reward.getAmount()));
            } else {
                mInteractionListener.onAdComplete(null);
            }
        }
    }

    @Override
    public void trackAdFailure(@NonNull String adFormatKey, @NonNull POBError error, @Nullable Map<String, String> extraData) {
        // Without an interaction listener, the show is handed over to MoPub's rewarded ad API
        if (mInteractionListener == null && extraData != null) {
            // These keys match the ones POBMPRewardedForwarder.trackAdFailed puts in; a missing or
            // empty ad unit id skips the show.
            String mopubAdUnitId = extraData.get(POBMPUtils.KEY_MOPUB_AD_UNIT_ID);
            String customData    = extraData.get(POBMPUtils.KEY_MOPUB_CUSTOM_DATA);
            if (!POBUtils.isNullOrEmpty(mopubAdUnitId)) {
                MoPubRewardedAds.showRewardedAd(mopubAdUnitId, customData);
            }
        }

        if (mInteractionListener != null) {
            POBLog.info(TAG, String.format("Executing MoPub's %s event for OpenWrap %s ad.", "failure", adFormatKey));
            POBLog.info(TAG, error.toString());
            // Error code 1011 maps to EXPIRED; every other code maps to AD_SHOW_ERROR.
            mInteractionListener.onAdFailed(POBMPUtils.convertPOBFullScreenError(error));
        }
    }
}
