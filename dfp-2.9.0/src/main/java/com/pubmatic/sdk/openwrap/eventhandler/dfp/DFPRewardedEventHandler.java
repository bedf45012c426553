package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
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
 * DFPRewardedEventHandler is a custom event supports GAM rewarded video ad.
 */
public class DFPRewardedEventHandler extends POBRewardedAdEvent {

    /**
     * Interface to modify Ad manager ad request.
     */
    public interface DFPConfigListener {

        /**
         * Modify ad manager ad request.
         *
         * @param builder {@link com.google.android.gms.ads.admanager.AdManagerAdRequest.Builder} object
         *                which needs to be populated for DFP network.
         * @param bid     bid reference.
         */
        void configure(@NonNull AdManagerAdRequest.Builder builder, @Nullable POBBid bid);
    }

    @NonNull
    private static final String logTag = DFPRewardedEventHandler.class.getSimpleName();

    static {
        POBLog.debug(logTag, "%s version is %s", DFPRewardedEventHandler.class.getSimpleName(), "2.9.0");
    }

    /**
     * Ad unit id for the ad request
     */
    @Nullable
    private final String adUnitId;

    /**
     * GAM rewarded ad object
     */
    @Nullable
    private RewardedAd rewardedAd;

    /**
     * Activity reference which will be passed to gam rewarded ad.
     */
    @Nullable
    private Activity activity;

    /**
     * Listener notified about the ad lifecycle events.
     */
    @Nullable
    private POBRewardedAdEventListener eventListener;

    /**
     * rewarded ad load callback
     */
    @NonNull
    private final RewardedAdLoadCallback loadCallback;

    /**
     * Reference of the {@link DFPConfigListener} which will be invoked before making the
     * AdManagerAdRequest.
     */
    @Nullable
    private DFPConfigListener configListener;

    /**
     * @param activity  Activity reference.
     * @param adUnitId  ad unit id.
     */
    public DFPRewardedEventHandler(@NonNull Activity activity, @NonNull String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        loadCallback = new AdLoadCallback();
    }

    /**
     * Receives the GAM load result. A failure is reported as a load error only while an event
     * listener is set; otherwise only the GAM error code is logged.
     */
    private class AdLoadCallback extends RewardedAdLoadCallback {
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            POBLog.info(logTag, "onAdFailedToLoad()");
            int errorCode = loadAdError.getCode();
            if (eventListener != null) {
                notifyError(GAMUtils.convertToPOBError(loadAdError), true);
            } else {
                POBLog.error(logTag, "Can not call failure callback, POBRewardedAdEventListener reference null. " +
                        "GAM error:" + errorCode);
            }
        }

        @Override
        public void onAdLoaded(@NonNull RewardedAd loadedRewardedAd) {
            handleLoadedAd(loadedRewardedAd);
        }

        /**
         * Keeps the loaded ad first, so show() and getSelectedReward() work before the metadata
         * arrives. The winner is decided later, when the metadata changes.
         */
        void handleLoadedAd(@NonNull final RewardedAd loadedRewardedAd) {
            rewardedAd = loadedRewardedAd;
            // The ad metadata tells whether the loaded creative is from OpenWrap or from GAM.
            loadedRewardedAd.setOnAdMetadataChangedListener(new OnAdMetadataChangedListener() {
                @Override
                public void onAdMetadataChanged() {
                    if (loadedRewardedAd != null) {
                        // The metadata listener is removed on the first change, so each loaded ad
                        // reports a win at most once through this listener.
                        loadedRewardedAd.setOnAdMetadataChangedListener(null);
                        if (eventListener != null) {
                            Bundle bundle = loadedRewardedAd.getAdMetadata();
                            // Only the exact title "pubmaticdm" counts as an OpenWrap partner win,
                            // and its "AdId" is passed on. Any other title, including a missing
                            // one, which getString returns as null, is reported as an ad server
                            // win.
                            if ("pubmaticdm".equals(bundle.getString("AdTitle"))) {
                                String adId = bundle.getString("AdId");
                                eventListener.onOpenWrapPartnerWin(adId);
                            } else {
                                eventListener.onAdServerWin();
                            }
                        }
                    }
                }
            });
            // Full-screen callbacks are attached to each newly loaded ad, not to the handler.
            loadedRewardedAd.setFullScreenContentCallback(new FullScreenCallback());
            POBLog.debug(logTag, "GAM Rewarded Ad unit :" + loadedRewardedAd.getAdUnitId());
        }
    }

    /**
     * Forwards GAM full-screen events to the event listener. An impression is not forwarded.
     */
    private class FullScreenCallback extends FullScreenContentCallback {
        public void onAdDismissedFullScreenContent() {
            if (eventListener != null) {
                eventListener.onAdClosed();
            }
        }

        public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
            // Show failures are reported through onFailedToShow, never through onFailedToLoad.
            notifyError(GAMUtils.convertToPOBError(adError), false);
        }

        public void onAdImpression() {
            // No need to notify POBRewardedAdEventListener
        }

        public void onAdShowedFullScreenContent() {
            if (eventListener != null) {
                eventListener.onAdOpened();
            }
        }

        public void onAdClicked() {
            if (eventListener != null) {
                eventListener.onAdClick();
            }
        }
    }

    /**
     * Set the {@link DFPConfigListener} object implemented by the publisher.
     *
     * @param configListener reference of the {@link DFPConfigListener}
     */
    public void setConfigListener(@Nullable DFPConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * GAM's default reward becomes an empty type with amount 0. Any other reward keeps its type
     * and amount.
     */
    @NonNull
    private POBReward toPobReward(@NonNull RewardItem rewardItem) {
        String rewardType = "";
        int rewardValue = 0;
        if (!RewardItem.DEFAULT_REWARD.equals(rewardItem)) {
            rewardType = rewardItem.getType();
            rewardValue = rewardItem.getAmount();
        }
        return new POBReward(rewardType, rewardValue);
    }

    /**
     * isLoadError chooses between onFailedToLoad and onFailedToShow. The error is dropped when no
     * listener is set.
     */
    private void notifyError(@NonNull POBError pobError, boolean isLoadError) {
        if (eventListener != null) {
            if (isLoadError) {
                eventListener.onFailedToLoad(pobError);
            } else {
                eventListener.onFailedToShow(pobError);
            }
        }
    }

    /**
     * This will notify the event handler about the eventListener.
     * This is important to get the bids for auction process and get the targeting information.
     *
     * @param eventListener POBRewardedAdEventListener for getting ad lifecycle events
     */
    @Override
    public void setEventListener(@NonNull POBRewardedAdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Rendering is handled by third party network, nothing to implement in this API.
     */
    @Nullable
    @Override
    public POBRewardedAdRendering getRenderer(@NonNull String rendererName) {
        return null;
    }

    /**
     * This will request to show the ad from third party Network
     * This is method is supported on UI Thread
     */
    @MainThread
    @Override
    public void show() {
        // Showing needs both a loaded ad and an activity. If either is missing, the call only logs
        // and no failure callback is sent.
        if (rewardedAd != null) {
            if (activity != null) {
                rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                    @Override
                    public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                        if (eventListener != null) {
                            eventListener.onReceiveReward(toPobReward(rewardItem));
                        }
                    }
                });
            } else {
                POBLog.warn(logTag, "Can not show GAM rewarded ad on null activity.");
            }
        } else {
            POBLog.error(logTag, "Unable to show Rewarded Ad. GAM rewarded ad not loaded for ad unit id %s", adUnitId);
        }
    }

    /**
     * AdServer rendering is returning POBRewardedAdInteractionListener for ad interaction callbacks.
     *
     * @return null as AdServer ad format doesn't support interaction.
     */
    @Nullable
    @Override
    public POBRewardedAdInteractionListener getAdInteractionListener() {
        return null;
    }

    /**
     * This will return the rewards provided by the AdServer.
     */
    @Nullable
    @Override
    public List<POBReward> getAdServerRewards() {
        // Returns a one-element list holding the selected reward, or null while no ad is loaded.
        POBReward reward = getSelectedReward();
        if (reward != null) {
            List<POBReward> rewards = new ArrayList<>(1);
            rewards.add(reward);
            return rewards;
        }
        return null;
    }

    /**
     * Request ad on third party.
     * This will make third party request with provided parameters
     *
     * @param bid bid object containing pricing information for creative.
     */
    @Override
    public void requestAd(@Nullable POBBid bid) {
        // Drops any earlier ad first, so show() and getSelectedReward() never use a stale ad while
        // this load is pending or after it fails.
        rewardedAd = null;
        if (eventListener != null) {
            if (activity != null && adUnitId != null) {
                POBLog.debug(logTag, "GAM rewarded Ad unit :" + adUnitId);
                AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
                if (configListener != null) {
                    // The publisher's configure runs before the bid targeting below is added to
                    // the same builder.
                    configListener.configure(builder, bid);
                }
                if (eventListener != null && activity != null) {
                    // Targeting is only added when a bid is given. With a null bid the request
                    // goes out without OpenWrap targeting.
                    if (bid != null) {
                        POBBidsProvider bidsProvider = eventListener.getBidsProvider();
                        if (bidsProvider != null) {
                            Map<String, String> targetingMap = bidsProvider.getTargetingInfo();
                            if (targetingMap != null && !targetingMap.isEmpty()) {
                                for (Map.Entry<String, String> stringEntry : targetingMap.entrySet()) {
                                    builder.addCustomTargeting(stringEntry.getKey(), stringEntry.getValue());
                                    POBLog.debug(logTag, "Targeting param [" + stringEntry.getKey() + "] = " + stringEntry.getValue());
                                }
                            }
                        }
                    }
                    AdManagerAdRequest request = builder.build();
                    POBLog.debug(logTag, "Targeting sent in ad server request: " + request.getCustomTargeting());
                    RewardedAd.load(activity, adUnitId, request, loadCallback);
                } else {
                    POBLog.warn(logTag, "%s has been destroyed, initialise it before calling requestAd().", logTag);
                }
            } else {
                final String error = "Can not load RewardedAd on null activity or null ad unit Id, please pass valid data.";
                POBLog.warn(logTag, error);
                // Code 1001 marks invalid handler input. The native handler uses the same code for
                // the same case.
                notifyError(new POBError(1001, error), true);
            }
        } else {
            POBLog.warn(logTag, "Can not call load, EventListener is not available.");
        }
    }

    /**
     * Custom data is not supported by this event handler and is ignored.
     */
    @Override
    public void setCustomData(@Nullable Map<String, Object> customData) {

    }

    /**
     * Return ad server configurations
     *
     * @return map of parameters return from AdServer.
     */
    @Nullable
    @Override
    public Map<String, String> getAdServerConfig() {
        Map<String, String> serverMap = new HashMap<>(1);
        serverMap.put("AllowMultipleInstancesForAdUnit", "true");
        return serverMap;
    }

    /**
     * Return the reward of the loaded GAM rewarded ad.
     *
     * @return reward of the loaded ad, or null if no ad is loaded.
     */
    @Nullable
    @Override
    public POBReward getSelectedReward() {
        if (rewardedAd != null) {
            // The reward always comes from the currently loaded GAM ad.
            return toPobReward(rewardedAd.getRewardItem());
        }
        return null;
    }

    /**
     * When ad serving process is completed, notification will be intimate to the Ad handler using this method.
     */
    @Override
    public void destroy() {
        // After destroy, requestAd only logs that the listener is missing, and show() logs that no
        // ad is loaded.
        eventListener = null;
        activity = null;
        rewardedAd = null;
    }
}
