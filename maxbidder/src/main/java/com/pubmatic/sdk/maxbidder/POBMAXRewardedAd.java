package com.pubmatic.sdk.maxbidder;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBBaseBidder;
import com.pubmatic.sdk.common.base.POBBidderResult;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.network.POBNetworkResult;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendererListener;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;
import com.pubmatic.sdk.common.utility.POBTimeoutHandler;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBReward;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * Class that can generate bid from MAX to demand rewarded type mediation ad request.
 * It extends {@link POBBaseBidder} to support OpenWrap SDK mediation and to perform
 * dynamic price request.
 *
 */
public class POBMAXRewardedAd extends POBBaseBidder<POBBid>
        implements MaxRewardedAdListener, POBTimeoutHandler.POBTimeoutHandlerListener {

    @NonNull
    private final String adUnitId;

    @NonNull
    private final Activity activity;

    @NonNull
    private final String impressionId;

    @NonNull
    private final POBAdSize adSize;

    @NonNull
    private final String partnerName;

    private double revenueShare;

    @Nullable
    private MaxRewardedAd rewardedAd;

    @Nullable
    private MaxRewardedRenderer rendering;

    @NonNull
    private final POBTimeoutHandler timeoutHandler;

    private int requestTimeoutMs;

    private long requestStartTime;

    @Nullable
    private POBBidderResult<POBBid> bidderResult;

    @Nullable
    private POBAdResponse<POBBid> adResponse;

    /**
     * MAX responds with either success or failure response, Hence POBBidder has to
     * be acknowledge accordingly. This flag will be set after POBBidder is intimated using listener.
     */
    private boolean adResponded;

    /**
     * See {@link POBMAXRewardedAd}
     *
     * @param activity    Instance of Activity.
     * @param adUnitId    AdUnit id for which mediation ad call is made.
     * @param impressionId Impression id of the ad.
     * @param adSize      Ad size for which mediation ad request is made
     */
    POBMAXRewardedAd(@NonNull Activity activity, @NonNull String adUnitId,
                     @NonNull String impressionId, @NonNull POBAdSize adSize, @NonNull String partnerName) {
        this.activity = activity;
        this.adUnitId = adUnitId;
        this.impressionId = impressionId;
        this.adSize = adSize;
        this.partnerName = partnerName;
        timeoutHandler = new POBTimeoutHandler(this);
    }

    /**
     * Method to inform POBBidderListener about error and clean up all the pre stored values.
     *
     * @param error {@link POBError} error code {@link POBError}
     */
    private void failBid(@NonNull POBError error) {
        // The timer is cancelled before the guard, so a timeout cannot fire after the request has
        // been answered. The guard limits the bidder listener to one outcome per requestBid.
        timeoutHandler.cancel();
        if (adResponded) {
            POBLog.debug("POBMAXRewarded", "Ignoring onLoaded() callback as ad is already responded.");
            return;
        }
        adResponded = true;

        // Elapsed time runs from requestStartTime to the moment the failure is handled.
        POBNetworkResult networkResult = POBMAXHelper.getNetworkResult(requestStartTime, System.currentTimeMillis());
        // The failed MAX ad is destroyed and the field cleared, so the next requestBid obtains a
        // fresh one.
        destroyRewardedAd();

        // bidderResult is null before any requestBid and after destroy(); in that case the error
        // is not recorded.
        if (bidderResult != null) {
            bidderResult.setError(error);
            bidderResult.setNetworkResult(networkResult);
        }

        if (bidderListener != null) {
            bidderListener.onBidsFailed(this, error);
        } else {
            POBLog.warn("POBMAXRewarded", "Bidder listener is not available to notify error %s.", error);
        }
    }

    /**
     * Method to destroy previous ad instance
     */
    private void destroyRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.destroy();
            rewardedAd = null;
        }
    }

    /**
     * Sets the revenueShare.
     *
     * @param revenueShare Revenue share.
     */
    public void setRevenueShare(double revenueShare) {
        this.revenueShare = revenueShare;
    }

    /**
     * @param requestTimeout specifies the timeout interval for bid request in milliseconds.
     */
    @Override
    public void setRequestTimeoutInMs(int requestTimeout) {
        this.requestTimeoutMs = requestTimeout;
    }

    /**
     * @return instance of {@link POBRewardedAdRendering}.
     */
    @Nullable
    @Override
    public POBRewardedAdRendering getRewardedRendering() {
        return rendering;
    }

    /**
     * {@inheritDoc}
     */
    public void requestBid() {
        POBLog.info("POBMAXRewarded", "Requesting bid from MAX bidder for MAX ad unit - %s", adUnitId);

        // Initialise bid result
        bidderResult = new POBBidderResult<>();

        // Rewarded ad unit - initialisation
        destroyRewardedAd();

        // The rewarded ad comes from MaxRewardedAd.getInstance, not a constructor. The previous
        // instance was destroyed just above.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(this);

        // Initialise rendering for Adspot Rewarded renderer to Max's specific renderer
        // The renderer is replaced on every request. A listener set on an earlier renderer is not
        // carried over, so it must be set again on the one returned by getRewardedRendering.
        this.rendering = new MaxRewardedRenderer(rewardedAd);
        this.rendering.setPartnerConfig(partnerConfig);

        // The start time is taken before the extras are applied and loadAd runs, so reported
        // timing covers the whole load.
        requestStartTime = System.currentTimeMillis();

        POBMAXPartnerExtra partnerExtra = POBMAXHelper.getPartnerExtra(partnerConfig);
        // Each custom data entry is passed unchanged as a MAX extra parameter. A missing partner
        // extra or a null map adds none.
        if (partnerExtra != null) {
            Map<String, String> customData = partnerExtra.getCustomData();
            if (customData != null) {
                for (Map.Entry<String, String> entry : customData.entrySet()) {
                    rewardedAd.setExtraParameter(entry.getKey(), entry.getValue());
                }
            }
        }

        // The flag is cleared before the timer starts and loadAd runs. Whichever of load, load
        // failure or timeout comes first is reported, and the rest are ignored.
        adResponded = false;
        // Uses the value last given to setRequestTimeoutInMs, or 0 if it was never called.
        timeoutHandler.start(requestTimeoutMs);
        rewardedAd.loadAd();
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    public POBAdResponse<POBBid> getAdResponse() {
        return adResponse;
    }

    /**
     * {@inheritDoc}
     */
    public void destroy() {
        // Only the results and the timer are cleared here. rewardedAd and rendering are left as
        // they are.
        bidderResult = null;
        adResponse = null;
        timeoutHandler.cancel();
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Map<String, POBBidderResult<POBBid>> getBidderResults() {
        // The map always has exactly one entry, keyed by the MAX partner id. Its value is null
        // before requestBid or after destroy().
        Map<String, POBBidderResult<POBBid>> bidderToResult = new HashMap<>();
        bidderToResult.put(POBMaxBidderConstants.MAX_PARTNER_ID, bidderResult);
        return bidderToResult;
    }

    // MaxAdListener overridden methods
    @Override
    public void onAdLoaded(MaxAd ad) {
        // Same single-response guard as failBid: a load that arrives after a timeout or failure is
        // ignored.
        timeoutHandler.cancel();
        if (adResponded) {
            POBLog.debug("POBMAXRewarded", "Ignoring onLoaded() callback as ad is already responded.");
            return;
        }
        adResponded = true;

        POBNetworkResult networkResult = POBMAXHelper.getNetworkResult(requestStartTime, System.currentTimeMillis());

        if (ad != null) {
            POBLog.debug("POBMAXRewarded", "Received ad revenue for applovin max rewarded - %f", ad.getRevenue());
            try {
                // Cache effective CPM price
                // gross price
                double bidPrice = POBMAXHelper.getBidPrice(ad.getRevenue());
                // net price after revenue share
                double netPrice = POBMAXHelper.getNetEcpm(bidPrice, revenueShare);

                // A random UUID gives each bid a distinct id. Both the gross and the net price go
                // into the response.
                adResponse = POBMAXHelper.buildAdResponse(UUID.randomUUID().toString(),
                        netPrice, bidPrice, impressionId, adSize, partnerName, "dynamic",
                        "video", 0);

                if (bidderResult != null) {
                    bidderResult.setAdResponse(adResponse);
                    bidderResult.setNetworkResult(networkResult);
                }

                if (bidderListener != null) {
                    bidderListener.onBidsFetched(this, adResponse);
                } else {
                    POBLog.warn("POBMAXRewarded", "Bidder listener is not available.");
                }

            } catch (JSONException jsonException) {
                failBid(new POBError(1006, "Internal error while creating MAX bid."));
            }
        } else {
            POBError error = new POBError(1006, "onAdLoaded received with invalid MaxAd object.");
            failBid(error);
        }
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        // Display events are forwarded only when a renderer and its listener exist. Trackers are
        // signalled before the interaction start.
        if (rendering != null && rendering.rendererListener != null) {
            // Invoke callbacks
            rendering.rendererListener.onReadyToExecuteTrackers();
            rendering.rendererListener.onAdInteractionStarted();
        }
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        if (rendering != null && rendering.rendererListener != null) {
            // Invoke callbacks
            rendering.rendererListener.onAdInteractionStopped();
        }
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        if (rendering != null && rendering.rendererListener != null) {
            // Invoke callbacks
            rendering.rendererListener.onAdClicked();
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        // The MAX error is converted through POBMAXHelper before it reaches the bidder listener.
        failBid(POBMAXHelper.getPOBError(error));
    }

    @Override
    public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        if (rendering != null && rendering.rendererListener != null) {
            // Invoke callbacks
            rendering.rendererListener.onAdRenderingFailed(POBMAXHelper.getPOBError(error));
        }
    }

    // OW Rewarded ad compatible support
    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        // No action needed.
    }

    /**
     * Video start and completion are not forwarded. Only onUserRewarded reaches the renderer
     * listener.
     */
    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        // No action needed.
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        // Forward reward event to publisher listener of OpenWrap SDK
        POBLog.debug("POBMAXRewarded", "onUserRewarded Max reward :" + reward);
        // The MAX reward label and amount are wrapped in a POBReward. The reward is dropped when
        // no renderer listener is set.
        if (rendering != null && rendering.rendererListener != null) {
            // Invoke callbacks
            rendering.rendererListener.onReceiveReward(new POBReward(reward.getLabel(), reward.getAmount()));
        }
    }

    // POBTimeoutHandler.POBTimeoutHandlerListener
    @Override
    @MainThread
    public void onTimeout() {
        // A timeout is reported as error 1005, distinct from the 1006 used when the loaded ad
        // cannot be turned into a bid.
        POBError error = new POBError(1005,
                "MAX ad loading timeout error through OpenWrap SDK.");
        failBid(error);
    }

    /**
     * {@link POBRewardedAdRendering} implementation for {@link MaxRewardedAd} class
     */
    private static class MaxRewardedRenderer implements POBRewardedAdRendering {

        /**
         * Instance of {@link MaxRewardedAd} class.
         */
        @NonNull
        private final MaxRewardedAd rewardedAd;

        /**
         * See {@link POBRewardedAdRendererListener}
         */
        @Nullable
        private POBRewardedAdRendererListener rendererListener;

        /**
         * Set during requestBid. show reads the placement from this config at show time.
         */
        @Nullable
        private POBPartnerConfig partnerConfig;

        /**
         * See {@link POBMAXRewardedAd.MaxRewardedRenderer}
         *
         * @param ad instance of {@link MaxRewardedAd}
         */
        MaxRewardedRenderer(@NonNull MaxRewardedAd ad) {
            rewardedAd = ad;
        }

        /**
         * Method to set {@link POBPartnerConfig}
         *
         * @param partnerConfigObject {@link POBPartnerConfig}
         */
        public void setPartnerConfig(@Nullable POBPartnerConfig partnerConfigObject) {
            this.partnerConfig = partnerConfigObject;
        }

        @Override
        public void renderAd(@NonNull POBAdDescriptor adDescriptor) {
            if (rendererListener != null) {
                rendererListener.onAdRender(adDescriptor);
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void setAdRendererListener(@NonNull POBRewardedAdRendererListener listener) {
            // Each call replaces the previous listener; only the latest one receives callbacks.
            this.rendererListener = listener;
        }

        /**
         * A placement from the partner extra selects the named showAd; otherwise the plain showAd
         * is used.
         */
        @Override
        public void show() {
            // Show the ad
            POBMAXPartnerExtra partnerExtra = POBMAXHelper.getPartnerExtra(partnerConfig);
            String placement = null;
            if (partnerExtra != null) {
                placement = partnerExtra.getAdPlacements();
            }
            if (placement != null) {
                rewardedAd.showAd(placement);
            } else {
                rewardedAd.showAd();
            }
        }

        @Override
        public void destroy() {
            rewardedAd.destroy();
        }
    }
}
