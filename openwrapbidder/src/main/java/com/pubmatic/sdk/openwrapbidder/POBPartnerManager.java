package com.pubmatic.sdk.openwrapbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRequest;
import com.pubmatic.sdk.common.base.POBAuctioning;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.base.POBBiddingPartnerService;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.base.POBPartnerInstantiator;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.openwrap.core.POBBid;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class provides APIs to get handlers for an ad request based on the registered
 * bidding and rendering partners.
 */

public class POBPartnerManager implements POBBiddingPartnerService<POBBid> {

    /**
     * This map will hold the reference for the all the registered bidding
     * instantiations.
     */
    @NonNull
    private Map<String, POBBidderInstanstiator<POBBid>> bidderInstantiators = new HashMap<>();

    /**
     * This map will hold the reference for the all the registered banner rendering
     * instantiations.
     */
    @NonNull
    private Map<String, POBBannerRendererInstantiator> bannerRendererInstantiators = new HashMap<>();

    /**
     * This map will hold the reference for the all the registered interstitial rendering
     * instantiations.
     */
    @NonNull
    private Map<String, POBInterstitialRendererInstantiator> interstitialRendererInstantiators = new HashMap<>();

    /**
     * This map will hold the reference for the all tracker instance for the corresponding
     * rendering partners.
     */
    @NonNull
    private Map<String, POBTrackerInstantiator> trackerInstantiators = new HashMap<>();

    /**
     * This map will hold the reference for the all the registered partner instantiator
     * providers.
     */
    @NonNull
    private Map<String, POBPartnerInstantiatorProvider> partnerInstantiatorProviders = new HashMap<>();

    /**
     * Price Granularity handling
     */
    @NonNull
    private POBPriceGranularityManager priceGranularityManager;

    /**
     * Auctioning instance set through setAuctioner.
     */
    @Nullable
    private POBAuctioning<POBBid> auctioner;

    /**
     * Public constructor of partner manager
     */
    public POBPartnerManager() {
        // The granularity manager is created once here, so priceGranularityInfo never finds it
        // null.
        this.priceGranularityManager = new POBPriceGranularityManager();
    }

    /**
     * APIs for adding bidding instantiator information.
     *
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param instantiator is concrete instance of the bidding partner for which instantiator is added.
     */
    public void addBidderInstantiator(@NonNull String partnerId, @NonNull POBBidderInstanstiator<POBBid> instantiator) {
        // Instantiators are kept in a plain HashMap keyed by exact partner id. Registering the
        // same id again silently replaces the earlier instantiator.
        bidderInstantiators.put(partnerId, instantiator);
    }

    /**
     * APIs for adding banner rendering instantiator information.
     *
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param instantiator is concrete instance of the banner renderer partner for which instantiator is added.
     */
    public void addBannerRendererInstantiator(@NonNull String partnerId, @NonNull POBBannerRendererInstantiator instantiator) {
        // The same replace-on-duplicate rule applies here. Bidder, banner, interstitial and
        // tracker maps are separate, so one partner id can appear in several of them.
        bannerRendererInstantiators.put(partnerId, instantiator);
    }

    /**
     * APIs for adding interstitial rendering instantiator information.
     *
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param instantiator is concrete instance of the interstitial renderer partner for which instantiator is added.
     */
    public void addInterstitialRendererInstantiator(@NonNull String partnerId, @NonNull POBInterstitialRendererInstantiator instantiator) {
        interstitialRendererInstantiators.put(partnerId, instantiator);
    }

    /**
     * APIs for adding tracker handling instantiator information.
     *
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param instantiator is concrete instance of the tracker partners insantiator is added.
     */
    public void addTrackerHandlerInstantiator(@NonNull String partnerId, @NonNull POBTrackerInstantiator instantiator) {
        // Tracker lookups use only the partner id passed to getTrackerHandler. They do not depend
        // on whether a renderer or bidder is registered under that id.
        trackerInstantiators.put(partnerId, instantiator);
    }

    /**
     * APIs for adding partner instantiator provider information.
     *
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param provider is concrete instance of the partner instantiator provider which is added.
     */
    public void addPartnerInstantiatorProvider(@NonNull String partnerId, @NonNull POBPartnerInstantiatorProvider provider) {
        partnerInstantiatorProviders.put(partnerId, provider);
    }


    /**
     * Method to set auctioner
     */
    public void setAuctioner(@NonNull POBAuctioning<POBBid> auctioner) {
        // This replaces any earlier auctioner. Until it is first called, getAuction returns null.
        this.auctioner = auctioner;
    }

    /**
     * Returns the current auction instance being used for holding the information related
     * to that auction.
     */
    @Nullable
    public POBAuctioning<POBBid> getAuction() {
        return auctioner;
    }

    /**
     * Returns an instance of bidding partner based on the requested partner id and
     * String parameters passed.
     *
     * @param context will be used for creating bidding instance if required.
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param adRequest used for holding information required for bidding process.
     * @param partnerInfo containing information required by the specific bidding instance.
     * @return returns concrete instantiation of bidding for the required partner.
     */
    @Nullable
    public POBBidding<POBBid> getBidder(@NonNull Context context,
                                        @NonNull String partnerId,
                                        @NonNull POBAdRequest adRequest,
                                        @NonNull POBPartnerInfo partnerInfo) {
        POBBidding<POBBid> bidder = null;

        // A missing registration is not treated as an error: it is logged at debug level and null
        // is returned. An instantiator that yields no bidder also gives null, so callers must
        // handle null in both cases.
        POBBidderInstanstiator instantiator = bidderInstantiators.get(partnerId);
        if (instantiator != null) {
            bidder = instantiator.getBidderInstance(context, adRequest, partnerInfo);
        } else {
            POBLog.debug("POBPartnerManager", "Unable to find bidder for %s", partnerId);
        }

        return bidder;
    }

    /**
     * Returns the instantiator of a partner, which gives its bidder, renderers and tracker
     * handler, from the instantiator provider registered for the requested partner id.
     *
     * @param context will be used for creating the partner's instances if required.
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param adRequest used for holding information required for bidding process.
     * @param partnerInfo containing information required by the specific partner.
     * @param partnerConfig the ad format and partner extras given by the app, may be null.
     * @return returns the partner instantiator for the required partner, or null.
     */
    @Nullable
    public POBPartnerInstantiator<POBBid> getPartnerInstantiator(@NonNull Context context,
                                                                 @NonNull String partnerId,
                                                                 @NonNull POBAdRequest adRequest,
                                                                 @NonNull POBPartnerInfo partnerInfo,
                                                                 @Nullable POBPartnerConfig partnerConfig) {
        POBPartnerInstantiator<POBBid> partnerInstantiator = null;
        POBPartnerInstantiatorProvider provider = partnerInstantiatorProviders.get(partnerId);
        if (provider != null) {
            partnerInstantiator = provider.getPartnerInstantiator(context, adRequest, partnerInfo, partnerConfig);
        } else {
            POBLog.debug("POBPartnerManager", "Unable to find partner instantiator for %s", partnerId);
        }

        return partnerInstantiator;
    }

    /**
     * Returns an instance of banner rendering partner based on the requested partner id and
     * String parameters passed.
     *
     * @param context will be used for creating banner rendering instance if required.
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param partnerInfo containing information required by the specific banner rendering instance.
     * @return returns concrete instance of banner rendering for the required partner.
     */
    @Nullable
    public POBBannerRendering getBannerRenderer(@NonNull Context context,
                                                @NonNull String partnerId,
                                                @NonNull POBPartnerInfo partnerInfo) {
        POBBannerRendering bannerRendering = null;
        POBBannerRendererInstantiator instantiator = bannerRendererInstantiators.get(partnerId);
        if (instantiator != null) {
            // The instantiator's method is itself @Nullable, so a registered partner id still does
            // not guarantee a non-null renderer.
            bannerRendering = instantiator.getBannerRenderer(context, partnerInfo);
        } else {
            POBLog.debug("POBPartnerManager", "Unable to find banner renderer for %s", partnerId);
        }

        return bannerRendering;
    }

    /**
     * Returns an instance of interstitial rendering partner based on the requested partner id and
     * String parameters passed.
     *
     * @param context will be used for creating interstitial rendering instance if required.
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param partnerInfo containing information required by the specific interstitial rendering instance.
     * @return returns concrete instance of interstitial rendering for the required partner.
     */
    @Nullable
    public POBInterstitialRendering getInterstitialRenderer(@NonNull Context context,
                                                @NonNull String partnerId,
                                                @NonNull POBPartnerInfo partnerInfo) {
        POBInterstitialRendering interstitialRendering = null;
        POBInterstitialRendererInstantiator instantiator = interstitialRendererInstantiators.get(partnerId);
        if (instantiator != null) {
            // This follows the banner rules: an unknown id and a null from the instantiator both
            // end in a null return.
            interstitialRendering = instantiator.getInterstitialRenderer(context, partnerInfo);
        } else {
            POBLog.debug("POBPartnerManager", "Unable to find interstitial renderer for %s", partnerId);
        }

        return interstitialRendering;
    }


    /**
     * Returns an instance of tracker handler for the corresponding tracker name
     * currently required by the current bidding rendering partner.
     *
     * @param partnerId declared by the custom partners through which it is recognized.
     * @param bids used to fetch tracking URL.
     * @param partnerInfo containing information required by the specific tracker instance.
     * @param networkHandler interface to track the event of impression and win.
     * @return tracker handler for the required partner.
     */
    @Nullable
    public POBTrackerHandling getTrackerHandler(@NonNull String partnerId,
                                                List bids,
                                                @NonNull POBPartnerInfo partnerInfo,
                                                @NonNull POBNetworkHandler networkHandler) {
        POBTrackerHandling trackerHandling = null;

        POBTrackerInstantiator instantiator = trackerInstantiators.get(partnerId);
        if (instantiator != null) {
            // The argument order differs from this method's: the network handler goes first. bids
            // is not null-checked and is passed through as given.
            trackerHandling = instantiator.getTrackerHandler(networkHandler, bids, partnerInfo);
        } else {
            POBLog.debug("POBPartnerManager",
                    "No tracker handler found for requested id/name - %s", partnerId);
        }

        return trackerHandling;
    }


    //-------------------------------------------------------

    /**
     * Returns preserve price information related to granularity, set on bid object along
     * with key information required for targeting.
     *
     * @param adDescriptor to fetch information like preserved price, etc.
     */
    @Override
    public Map<String, String> priceGranularityInfo(@NonNull POBAdDescriptor adDescriptor) {
        // The cast assumes every descriptor passed in is a POBBid. Any other POBAdDescriptor
        // throws ClassCastException here.
        POBBid bid = (POBBid)adDescriptor;
        // The bid price is narrowed to float before bucketing. For example, 3.12 falls in the 0.05
        // bucket and comes back as "3.10".
        String preservedPrice = priceGranularityManager.adjustedPriceWithAuto((float)bid.getPrice());
        Map<String, String> mapKeyValuePairs = new HashMap<>();
        // The returned map is built fresh on each call and always holds exactly this one entry.
        mapKeyValuePairs.put("pwtpb", preservedPrice);
        return mapKeyValuePairs;
    }
}
