package com.pubmatic.sdk.maxbidder;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.base.POBBaseBidder;
import com.pubmatic.sdk.common.base.POBBidderResult;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.network.POBNetworkResult;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.utility.POBTimeoutHandler;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.POBBid;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

/**
 * POBMAXBanner provides a bid for a MAX banner ad unit and the renderer that loads
 * the MAX banner ad.
 */
public class POBMAXBanner extends POBBaseBidder<POBBid> {

    private static final String LOG_TAG = "POBMAXBanner";

    @NonNull
    private final Activity activity;

    @NonNull
    private final String adUnitId;

    @NonNull
    private final String impressionId;

    @NonNull
    private final POBAdSize adSize;

    @NonNull
    private final String bidId;

    @Nullable
    private MaxBannerRenderer renderer;

    @NonNull
    private final String partnerName;

    private final double bidPrice;

    private double revenueShare;

    private int requestTimeoutMs;

    @Nullable
    private POBBidderResult<POBBid> bidderResult;

    @Nullable
    private POBAdResponse<POBBid> adResponse;

    /**
     * Constructor to initialize POBMAXBanner
     *
     * @param activity      current activity.
     * @param maxAdUnitId   MAX ad unit id.
     * @param bidPrice      bid price.
     * @param adSize        size of an ad.
     * @param impressionId  impression id of an ad.
     * @param partnerName   partner name used to build the bid.
     */
    POBMAXBanner(@NonNull Activity activity,
                 @NonNull String maxAdUnitId,
                 double bidPrice,
                 @NonNull POBAdSize adSize,
                 @NonNull String impressionId,
                 @NonNull String partnerName){
        this.activity = activity;
        this.adUnitId = maxAdUnitId;
        this.adSize = adSize;
        this.impressionId = impressionId;
        this.partnerName = partnerName;
        this.bidPrice = bidPrice;

        // Random id used as the bid id.
        this.bidId = UUID.randomUUID().toString();
    }

    /**
     * Set revenue share percent.
     *
     * @param revenueShare revenue share percent.
     */
    public void setRevenueShare(double revenueShare) {
        this.revenueShare = revenueShare;
    }

    /**
     * Adds request timeout for loading the MAX ad.
     *
     * @param timeoutMs Timeout in milliseconds for request.
     */
    public void setRequestTimeoutInMs(int timeoutMs) {
        this.requestTimeoutMs = timeoutMs;
    }

    /**
     * Builds a bid from the MAX bid price and reports it to the bidder listener.
     */
    @Override
    public void requestBid() {
        // Dropping the old renderer makes getAdResponse and getBidderResults report this bid
        // rather than a previous render.
        this.renderer = null;
        long requestStartTime = System.currentTimeMillis();
        POBLog.info(LOG_TAG, "Requesting bid from MAX bidder for MAX ad unit - %s",
                adUnitId
        );
        bidderResult = new POBBidderResult<>();

        // Without a listener no response is built, so bidderResult stays empty and adResponse
        // keeps any earlier value.
        if (bidderListener != null) {
            // No request is made at bid time, so this duration covers only the local work since
            // the start time.
            POBNetworkResult networkResult = POBMAXHelper.getNetworkResult(requestStartTime, System.currentTimeMillis());
            bidderResult.setNetworkResult(networkResult);
            try {
                // calculate net ecpm and build ad response.
                double netEcpm = POBMAXHelper.getNetEcpm(bidPrice, revenueShare);
                // The refresh interval is 0 at bid time; the interval from the ad descriptor is
                // applied when the ad loads.
                adResponse = POBMAXHelper.buildAdResponse(bidId, netEcpm, bidPrice, impressionId, adSize, partnerName, "static", "banner", 0);
                bidderResult.setAdResponse(adResponse);
                bidderListener.onBidsFetched(this, adResponse);
            } catch (JSONException e) {
                // Concatenating with an empty string turns a null exception message into the text
                // "null" instead of failing.
                POBError error = new POBError(1006, "" + e.getMessage());
                bidderResult.setError(error);
                bidderListener.onBidsFailed(this, error);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public POBAdResponse<POBBid> getAdResponse() {
        POBAdResponse<POBBid> adResponse = null;
        // Once a renderer exists, its result wins even while it is still null because the load has
        // not finished. The bid-time response is not used as a fallback then.
        if (renderer != null) {
            POBBidderResult<POBBid> bidderResult = renderer.getBidderResult();
            if (bidderResult != null) {
                adResponse = bidderResult.getAdResponse();
            }
        } else {
            adResponse = this.adResponse;
        }
        return adResponse;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy() {
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public POBBannerRendering getBannerRendering() {
        // renderer is a private static class implements POBBannerRendering.
        renderer = new MaxBannerRenderer(activity, adUnitId, bidId, impressionId, adSize, partnerName);
        // add timeout set by setRequestTimeoutInMs()
        renderer.setRequestTimeoutMs(requestTimeoutMs);
        // The renderer takes the timeout, revenue share and partner config as they are now; later
        // setter calls on this bidder do not reach it.
        renderer.setRevenueShare(revenueShare);
        renderer.setPartnerConfig(partnerConfig);
        return renderer;
    }

    /**
     * {@inheritDoc}
     *
     * @return results mapped with corresponding bidder id.
     */
    @NonNull
    @Override
    public Map<String, POBBidderResult<POBBid>> getBidderResults() {
        POBBidderResult<POBBid> result;
        Map<String, POBBidderResult<POBBid>> results = new HashMap<>();

        // Set renderer's bidder result
        if (renderer != null) {
            result = renderer.getBidderResult();
            if (result != null) {
                // Keyed by the single MAX partner id, so the map holds at most one entry.
                results.put(POBMAXHelper.PARTNER_ID, result);
            }
        }

        // Falls back to the bid-time result when no renderer result exists yet. The value is null
        // if requestBid never ran.
        if(results.isEmpty()) {
            results.put(POBMAXHelper.PARTNER_ID, bidderResult);
        }
        return results;
    }

    /**
     * Loads the MAX banner ad for the winning bid.
     * <li>{@link #renderAd(POBAdDescriptor)} loads the ad.
     * If load fails, {@link POBError} is reported with {@link POBAdRendererListener#onAdRenderingFailed(POBError)}
     * <li>Once the ad is loaded, the renderer listener receives the MaxAdView as a view and
     * the winning bid as descriptor.
     */
    private static class MaxBannerRenderer implements POBBannerRendering, MaxAdViewAdListener,
            POBTimeoutHandler.POBTimeoutHandlerListener {

        /**
         * Activity used to show the MAXAdView
         */
        @Nullable
        private Activity activity;

        /**
         * MAX ad unit id
         */
        @NonNull
        private final String adUnitId;

        /**
         * Size of an ad
         */
        @NonNull
        private final POBAdSize adSize;

        /**
         * Bid id used as unique identifier for a bid
         */
        @NonNull
        private final String bidId;

        /**
         * Impression id of an ad
         */
        @NonNull
        private final String impressionId;

        /**
         * Partner name used to build the bid.
         */
        @NonNull
        private final String partnerName;

        /**
         * Calls onTimeout unless a terminal MAX callback cancels it first.
         */
        @NonNull
        private final POBTimeoutHandler timeoutHandler;

        /**
         * Ad load timeout in milliseconds
         */
        private int timeoutMs;

        /**
         * Adds partner config to get partner extra
         */
        @Nullable
        private POBPartnerConfig partnerConfig;

        /**
         * Adds revenue share.
         */
        private double revenueShare;

        /**
         * Max Ad view to show an ad from MAX SDK.
         */
        @Nullable
        private MaxAdView adView;

        /**
         * this listeners is to notify for render events
         */
        @Nullable
        private POBAdRendererListener rendererListener;

        /**
         * descriptor created from building winning bid in POBAdResponse
         */
        @Nullable
        private POBAdDescriptor adDescriptor;

        /**
         * Null until a load ends in success or failure, and cleared at each renderAd.
         */
        @Nullable
        private POBBidderResult<POBBid> bidderResult;

        /**
         * A Boolean to know if bid failed / callbacks are received.
         */
        private boolean finished;

        /**
         * A Long value to calculate MAX response time
         */
        private long requestStartTime;

        /**
         * Initializes MaxBannerRenderer
         *
         * @param activity     current activity.
         * @param maxAdUnitId  MAX ad unit id.
         * @param bidId        bid id.
         * @param adSize       size of an ad.
         * @param impressionId impression id of an ad.
         * @param partnerName  partner name used to build the bid.
         */
        private MaxBannerRenderer(@NonNull Activity activity,
                                  @NonNull String maxAdUnitId,
                                  @NonNull String bidId,
                                  @NonNull String impressionId,
                                  @NonNull POBAdSize adSize,
                                  @NonNull String partnerName) {
            this.activity = activity;
            this.adUnitId = maxAdUnitId;
            this.adSize = adSize;
            this.impressionId = impressionId;
            this.bidId = bidId;
            this.partnerName = partnerName;
            this.timeoutHandler = new POBTimeoutHandler(this);
        }

        /**
         * Reports ad load/show error to OpenWrap sdk.
         * Drops duplicate callbacks received from MAX sdk.
         *
         * @param error error details in POBError format.
         */
        private void reportError(@NonNull POBError error) {
            // Cancelled first so the timeout cannot raise a second error after this one.
            timeoutHandler.cancel();
            if (adView != null) {
                // stop auto refresh if it triggers during ad rendering.
                adView.stopAutoRefresh();
            }
            // This check comes after the timer is cancelled and auto refresh is stopped. A
            // duplicate error, or a display failure after a successful load, still stops refresh
            // but is otherwise only logged.
            if (finished) {
                POBLog.debug(LOG_TAG, "Ignoring extra MAX banner's ad error callback for error - %s.",
                        error.toString());
                return;
            }
            POBNetworkResult networkResult = POBMAXHelper.getNetworkResult(requestStartTime, System.currentTimeMillis());
            POBLog.info(LOG_TAG, "Network result for static bidder " + POBMAXHelper.PARTNER_ID + " is : %s",
                    networkResult.toString());
            bidderResult = new POBBidderResult<>();
            bidderResult.setError(error);
            bidderResult.setNetworkResult(networkResult);
            // Set before the listener is told, so callbacks that re-enter from onAdRenderingFailed
            // are ignored.
            finished = true;
            if (rendererListener != null) {
                rendererListener.onAdRenderingFailed(error);
            }
        }

        /**
         * Sets a partnerConfig if required to set extra key-value pair to MAX SDK.
         *
         * @param partnerConfig Partner Config
         */
        public void setPartnerConfig(@Nullable POBPartnerConfig partnerConfig) {
            this.partnerConfig = partnerConfig;
        }

        /**
         * Sets revenue share percent.
         *
         * @param revenueShare revenue share percent.
         */
        public void setRevenueShare(double revenueShare) {
            this.revenueShare = revenueShare;
        }

        /**
         * Sets request timeout for MAX SDK.
         *
         * @param timeoutMs Timeout in milliseconds for request.
         */
        public void setRequestTimeoutMs(int timeoutMs) {
            this.timeoutMs = timeoutMs;
        }

        /**
         * Sets up the {@link MaxAdView} and loads the ad using {@link MaxAdView#loadAd()}.
         * In case of missing parameters the error is reported
         * using {@link POBAdRendererListener#onAdRenderingFailed(POBError)}.
         * <p>
         * The loaded {@link MaxAdView} is passed to the renderer listener in {@link #onAdLoaded(MaxAd)}.
         *
         * @param adDescriptor {@link POBAdDescriptor} for the selected bid.
         */
        @Override
        public void renderAd(@NonNull POBAdDescriptor adDescriptor) {
            POBLog.debug(LOG_TAG, "Rendering banner ad from MAX SDK for MAX ad unit - %s", adUnitId);

            // Nullify bidderResult
            this.bidderResult = null;

            // set ad descriptor
            this.adDescriptor = adDescriptor;

            // destroy() sets activity to null, so rendering after destroy fails here with 1009.
            if (activity == null || POBUtils.isNullOrEmpty(adUnitId)) {
                reportError(new POBError(1009, "Unable to load max ad. Missing required parameters."));
                return;
            }
            // Create MAX AdView.
            adView = new MaxAdView(adUnitId, POBMAXHelper.getAdFormat(adSize), activity);
            adView.setId(R.id.pob_max_adview);
            adView.setListener(this);

            POBMAXPartnerExtra partnerExtra = POBMAXHelper.getPartnerExtra(partnerConfig);
            if (partnerExtra != null) {
                // A placement is set only when it is non-empty; custom data entries become MAX
                // extra parameters one by one.
                if (!POBUtils.isNullOrEmpty(partnerExtra.getAdPlacements())) {
                    adView.setPlacement(partnerExtra.getAdPlacements());
                }
                Map<String, String> keyValuePairs = partnerExtra.getCustomData();
                if (keyValuePairs != null) {
                    for (Map.Entry<String, String> entry : keyValuePairs.entrySet()) {
                        adView.setExtraParameter(entry.getKey(), entry.getValue());
                    }
                }
            }

            // State is reset and the timer started before loadAd, so callbacks for this load are
            // accepted and timed from here.
            finished = false;
            requestStartTime = System.currentTimeMillis();
            timeoutHandler.start(timeoutMs);

            // Load the ad
            adView.loadAd();
        }

        /**
         * Returns the result of the last ad load.
         *
         * @return POBBidderResult
         */
        @Nullable
        public POBBidderResult<POBBid> getBidderResult() {
            return bidderResult;
        }

        /**
         * This allows library to set ad renderer listener which is used to notify its
         * caller on the various ad render events. Including error in case any failure
         * and success on loading/rendering of ad.
         *
         * @param listener to report error and success in case of ad loading/rendering.
         */
        @Override
        public void setAdRendererListener(POBAdRendererListener listener) {
            this.rendererListener = listener;
        }

        /**
         * {@inheritDoc}
         */
        @Override public void destroy() {
            // The timer is cancelled first so onTimeout cannot fire on a destroyed renderer.
            timeoutHandler.cancel();
            if (adView != null) {
                adView.destroy();
                adView = null;
            }

            activity = null;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void invalidateExpiration() {
        }

        /**
         * Notifies the renderer listener when the ad view is expanded.
         *
         * @param ad MAX ad.
         */
        @Override
        public void onAdExpanded(MaxAd ad) {
            // Expand and collapse map to interaction start and stop on the renderer listener.
            if (rendererListener != null) {
                rendererListener.onAdInteractionStarted();
            }
        }

        /**
         * Notifies the renderer listener when the ad view is collapsed.
         *
         * @param ad MAX ad.
         */
        @Override
        public void onAdCollapsed(MaxAd ad) {
            if (rendererListener != null) {
                rendererListener.onAdInteractionStopped();
            }
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            // Cancelled even when the callback is then dropped, so no timer outlives the load.
            timeoutHandler.cancel();
            if (finished) {
                POBLog.debug(LOG_TAG, "Ignoring extra MAX banner's ad load callback.");
                return;
            }

            if (ad != null) {
                POBLog.debug(LOG_TAG, "Received ad revenue for applovin max banner - %f", ad.getRevenue());
                try {
                    POBNetworkResult networkResult = POBMAXHelper.getNetworkResult(requestStartTime, System.currentTimeMillis());
                    POBLog.info(LOG_TAG, "Network result for static bidder " + POBMAXHelper.PARTNER_ID + " is : %s", networkResult.toString());

                    // Build POBAdResponse
                    double revenue = POBMAXHelper.getBidPrice(ad.getRevenue());
                    double netEcpm = POBMAXHelper.getNetEcpm(revenue, this.revenueShare);
                    // Taken from the descriptor passed to renderAd, or 0 when none was given.
                    int refreshInterval = (adDescriptor != null) ? adDescriptor.getRefreshInterval() : 0;
                    POBAdResponse<POBBid> adResponse = POBMAXHelper.buildAdResponse(
                            bidId, netEcpm, revenue, this.impressionId, adSize, this.partnerName, "static", "banner", refreshInterval);

                    bidderResult = new POBBidderResult<>();
                    bidderResult.setNetworkResult(networkResult);
                    bidderResult.setAdResponse(adResponse);
                    // Set before any listener call, so a timeout or a second MAX callback arriving
                    // afterwards is dropped.
                    finished = true;
                    if (adView != null) {
                        // MAX's own refresh is stopped, and the refresh interval is handed to the
                        // listener through onAdReadyToRefresh instead.
                        adView.stopAutoRefresh();
                        // store the POBAdDescriptor to pass to listener
                        adDescriptor = adResponse.getWinningBid();
                        // If the view was destroyed, the result is still stored and finished is
                        // set, but the listener hears nothing.
                        if (rendererListener != null && adDescriptor != null) {
                            rendererListener.onAdRender(adView, adDescriptor);
                            rendererListener.onAdReadyToRefresh(adDescriptor.getRefreshInterval());
                            rendererListener.onReadyToExecuteTrackers();
                        }
                    }
                } catch (JSONException e) {
                    // The exception is thrown while the response is built, before finished is set,
                    // so reportError still reports this failure instead of dropping it.
                    POBError error = new POBError(1006, "Internal error while creating MAX bid.");
                    reportError(error);
                }
            } else {
                // A null MaxAd is reported as a 1009 failure rather than ignored.
                POBError error = new POBError(1009,
                        "onAdLoaded received with invalid MaxAd object.");
                reportError(error);
            }
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            POBError pobError = POBMAXHelper.getPOBError(error);
            reportError(pobError);
        }

        /**
         * Not used.
         *
         * @param ad MAX ad.
         */
        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        /**
         * Not used.
         *
         * @param ad MAX ad.
         */
        @Override
        public void onAdHidden(MaxAd ad) {
        }

        /**
         * Notifies the renderer listener of a click on the MAXAdView.
         *
         * @param ad MAX ad.
         */
        @Override
        public void onAdClicked(MaxAd ad) {
            if (rendererListener != null) {
                rendererListener.onRenderAdClick();
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // Display failures go through the same path as load failures; after a successful load
            // they are dropped by the finished check.
            POBError pobError = POBMAXHelper.getPOBError(error);
            reportError(pobError);
        }

        /**
         * This function invoked when ad loading time >= request timeout and
         * internally handled as an error.
         */
        @MainThread
        @Override
        public void onTimeout() {
            // A MAX callback arriving after this timeout is dropped because reportError sets
            // finished.
            POBError error = new POBError(1009, "MAX ad loading timeout error through OpenWrap SDK.");
            reportError(error);
        }
    }
}
