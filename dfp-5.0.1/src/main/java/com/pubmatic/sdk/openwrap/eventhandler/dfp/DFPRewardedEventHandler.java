package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.app.Activity;
import android.os.Bundle;
import android.os.Trace;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.OnAdMetadataChangedListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrap.core.POBRewardedAdInteractionListener;
import com.pubmatic.sdk.rewardedad.POBRewardedAdEvent;
import com.pubmatic.sdk.rewardedad.POBRewardedAdEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An implementation of {@link POBRewardedAdEvent} that makes the GAM rewarded ad request
 * and fires events when the request succeeds or fails.
 */
public class DFPRewardedEventHandler extends POBRewardedAdEvent {

    // Tag for logging.
    private static final String TAG = "DFPRewardedEventHandler";

    /**
     * Activity for the event handler.
     */
    private Activity activity;

    /**
     * Ad unit id for GAM rewarded ad.
     */
    @Nullable
    private final String adUnitId;

    /**
     * DFP loaded ad.
     */
    @Nullable
    private RewardedAd rewardedAd;

    /**
     * Interface to give user ability to override ad configuration in ad request.
     */
    @Nullable
    private DFPConfigListener configListener;

    /**
     * GAM rewarded ad load callback.
     */
    @NonNull
    private final LoadCallback loadCallback;

    /**
     * Listener that receives the ad event callbacks.
     */
    @Nullable
    private POBRewardedAdEventListener eventListener;

    static {
        // Logged once, when the class is first loaded.
        POBLog.debug(TAG, "%s version is %s", DFPRewardedEventHandler.class.getSimpleName(), "5.0.1");
    }

    /**
     * Constructs an event handler for GAM.
     *
     * @param activity The activity that is loading the Rewarded ad.
     * @param adUnitId The ad unit ID of the rewarded ad to load.
     */
    public DFPRewardedEventHandler(@NonNull final Activity activity, @NonNull final String adUnitId) {
        super();
        this.activity = activity;
        this.adUnitId = adUnitId;
        loadCallback = new LoadCallback();
    }

    /**
     * This is method used to configure GAM ad request before making GAM ad call.
     *
     * @param configListener {@link DFPConfigListener}
     */
    public void setConfigListener(@Nullable DFPConfigListener configListener) {
        this.configListener = configListener;
    }

    @Override
    public void setEventListener(@NonNull POBRewardedAdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Nullable
    @Override
    public POBRewardedAdRendering getRenderer(@NonNull String bidder) {
        // No OpenWrap renderer is supplied, whatever the bidder.
        return null;
    }

    @MainThread
    @Override
    public void show() {
        if (rewardedAd != null) {
            if (activity != null) {
                // The earned reward is forwarded only if a listener is still set when the user
                // earns it.
                rewardedAd.show(activity, reward -> {
                    if (null != eventListener) {
                        eventListener.onReceiveReward(toReward(reward));
                    }
                });
            } else {
                POBLog.warn(TAG, "Can not show GAM rewarded ad on null activity.");
            }
        } else {
            POBLog.error(TAG, "Unable to show Rewarded Ad. GAM rewarded ad not loaded for ad unit id %s", adUnitId);
        }
    }

    @Nullable
    @Override
    public POBRewardedAdInteractionListener getAdInteractionListener() {
        return null;
    }

    @Nullable
    @Override
    public List<POBReward> getAdServerRewards() {
        List<POBReward> rewards = null;
        POBReward reward = getSelectedReward();
        if (null != reward) {
            // At most one reward is returned, taken from the loaded ad. The result is null before
            // a load or after destroy().
            rewards = new ArrayList<>(1);
            rewards.add(reward);
        }
        return rewards;
    }

    @Override
    public void setCustomData(@Nullable Map<String, Object> targetingParams) {

    }

    @Nullable
    @Override
    public Map<String, String> getAdServerConfig() {
        Map<String, String> config = new HashMap<>(1);
        // Tells the caller that several instances may use the same ad unit id.
        config.put("AllowMultipleInstancesForAdUnit", "true");
        return config;
    }

    @Nullable
    @Override
    public POBReward getSelectedReward() {
        return null != this.rewardedAd ? toReward(this.rewardedAd.getRewardItem()) : null;
    }

    @Override
    public void requestAd(@Nullable POBBid bid) {
        // Clear the previous ad first so that show() and getSelectedReward() never act on a stale
        // ad while a new request is pending or after it fails.
        rewardedAd = null;

        if (eventListener == null) {
            // Every early exit must close the trace section the caller left open, or the begin/end
            // pairs go out of balance.
            Trace.endSection(); // Close the pending trace section
            POBLog.warn(TAG, "Can not call load, Event listener is not available.");
            return;
        }

        if (activity != null && adUnitId != null) {
            POBLog.debug(TAG, "GAM rewarded Ad unit :" + adUnitId);
            AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
            // configure() runs caller code, which may call destroy(), so the listener and activity
            // are checked again afterwards.
            if (null != configListener) {
                configListener.configure(builder, bid);
            }

            // Stop here if the handler has been destroyed meanwhile
            if (eventListener == null || activity == null) {
                // The handler was destroyed inside configure(), so no request is sent and no
                // callback fires.
                POBLog.warn(TAG, "%s has been destroyed, initialise it before calling requestAd().", TAG);
                Trace.endSection(); // Close the pending trace section
                return;
            }

            // Add OpenWrap targeting params to GAM ad request
            if (null != bid) {
                // Targeting is added only when a bid is present. The key/value pairs come from the
                // listener's bids provider, not from the bid itself.
                POBBidsProvider bidsProvider = eventListener.getBidsProvider();
                if (null != bidsProvider) {
                    Map<String, String> openWrapTargetingInfo = bidsProvider.getTargetingInfo();
                    if (null != openWrapTargetingInfo && !openWrapTargetingInfo.isEmpty()) {
                        for (Map.Entry<String, String> entry : openWrapTargetingInfo.entrySet()) {
                            builder.addCustomTargeting(entry.getKey(), entry.getValue());
                            POBLog.debug(TAG, "Targeting param [%s] = %s", entry.getKey(), entry.getValue());
                        }
                    }
                }
            }

            // This section stays open until a load callback closes it. It is closed on a partner
            // win or on a failure with no listener.
            Trace.beginSection("POB DFP Request Ad Rewarded");

            // Send the GAM ad request
            AdManagerAdRequest adRequest = builder.build();
            POBLog.debug(TAG, "Targeting sent in ad server request: " + adRequest.getCustomTargeting());
            // The application context is passed so the request does not depend on the activity
            // after it is sent. The single shared loadCallback is reused for every request.
            RewardedAd.load(activity.getApplicationContext(), this.adUnitId, adRequest, loadCallback);
        } else {
            String msg = "Can not load RewardedAd on null activity or null ad unit Id, please pass valid data.";
            POBLog.warn(TAG, msg);
            // A missing activity or ad unit id is reported as a load failure with code 1001.
            dispatchError(new POBError(1001, msg), true);
        }
    }

    @Override
    public void destroy() {
        // Dropping these references makes pending load and show callbacks silent and stops show()
        // from running.
        this.eventListener = null;
        this.activity = null;
        this.rewardedAd = null;
    }

    // Convert GAM RewardItem to POBReward
    private POBReward toReward(@NonNull RewardItem reward) {
        String rewardName = "";
        int amount = 0;
        // The SDK's default reward item maps to an empty name and zero amount; any other item
        // keeps its own type and amount.
        if (!RewardItem.DEFAULT_REWARD.equals(reward)) {
            rewardName = reward.getType();
            amount = reward.getAmount();
        }
        return new POBReward(rewardName, amount);
    }

    // Dispatch OpenWrap SDK error to the event listener
    private void dispatchError(@NonNull POBError error, boolean isLoadFail) {
        if (eventListener != null) {
            if (isLoadFail) {
                eventListener.onFailedToLoad(error);
            } else {
                eventListener.onFailedToShow(error);
            }
        }
    }

    // Class for GAM rewarded ad callback
    private class LoadCallback extends RewardedAdLoadCallback {

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            POBLog.info(TAG, "Ad failed to load");
            int errorCode = loadAdError.getCode();
            if (eventListener != null) {
                dispatchError(GAMUtils.convertToPOBError(loadAdError), true);
            } else {
                // With no listener to report to, both the request section and the caller's outer
                // section are closed here.
                Trace.endSection(); // Close the GAM request trace section
                Trace.endSection(); // Close the pending outer trace section
                POBLog.error( TAG, "Can not call failure callback, POBRewardedAdEventListener reference null. GAM error:" + errorCode);
            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd loadedRewardedAd) {
            // The ad is stored before any metadata callback, so getSelectedReward() already
            // returns its reward when a win is reported.
            rewardedAd = loadedRewardedAd;
            loadedRewardedAd.setOnAdMetadataChangedListener(new OnAdMetadataChangedListener() {
                @Override
                public void onAdMetadataChanged() {
                    if (loadedRewardedAd != null) {
                        // The listener is removed on the first metadata change, so the win
                        // decision is reported only once per loaded ad.
                        loadedRewardedAd.setOnAdMetadataChangedListener(null);
                        if (eventListener != null) {
                            Bundle bundle = loadedRewardedAd.getAdMetadata();
                            // An "AdTitle" of "pubmaticdm" means the OpenWrap partner won, and
                            // "AdId" names the winning bid. Any other title counts as an ad server
                            // win.
                            if ("pubmaticdm".equals(bundle.getString("AdTitle"))) {
                                String pobAdId = bundle.getString("AdId");
                                POBLog.info(TAG, "OpenWrap Partner Won.");
                                Trace.endSection(); // Close section opened for GAM request
                                eventListener.onOpenWrapPartnerWin(pobAdId);
                            } else {
                                POBLog.info(TAG, "Ad Server Won.");
                                eventListener.onAdServerWin();
                            }
                        }
                    }
                }
            });
            // Full-screen events are wired at load time, so show() needs no extra setup.
            loadedRewardedAd.setFullScreenContentCallback(new FullScreenCallback());
            POBLog.debug(TAG, "GAM Rewarded Ad unit :" + loadedRewardedAd.getAdUnitId());
        }
    }

    // Class to implement GAM ad impression and ad click lifecycle methods
    private class FullScreenCallback extends FullScreenContentCallback {

        @Override
        public void onAdFailedToShowFullScreenContent(AdError adError) {
            // A show failure goes to onFailedToShow, not to onFailedToLoad.
            dispatchError(GAMUtils.convertToPOBError(adError), false);
        }

        @Override
        public void onAdShowedFullScreenContent() {
            if (eventListener != null) {
                eventListener.onAdOpened();
            }
        }

        @Override
        public void onAdDismissedFullScreenContent() {
            if (eventListener != null) {
                eventListener.onAdClosed();
            }
        }

        @Override
        public void onAdImpression() {
            POBLog.info(TAG, "GAM Rewarded Ad recorded the impression");
            if (eventListener != null) {
                eventListener.onAdImpression();
            }
        }

        public void onAdClicked() {
            if (null != eventListener) {
                eventListener.onAdClick();
            }
        }
    }

    /**
     * Interface to give user ability to override ad configuration in GAM ad request.
     */
    public interface DFPConfigListener {
        /**
         * This method is used to configure GAM ad request before making GAM ad call.
         *
         * @param builder {@link AdManagerAdRequest.Builder} GAM Ad request builder.
         * @param bid     OpenWrap winning bid.
         */
        void configure(@NonNull AdManagerAdRequest.Builder builder, @Nullable POBBid bid);
    }
}
