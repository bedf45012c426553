/*
 * Assembles the bidding pipeline for one FAN partner slot. A POBFANRequestBuilder produces the
 * HTTP request, a POBResponseParser reads the reply, and a POBBidsBuilder stamps the partner name,
 * id and banner size onto each bid. A POBCommunicator ties these to the network handler and is
 * wrapped in a POBManager tagged with the partner id, which is what the caller receives. Device
 * and app info are set on the request builder before it is handed on, because its device section
 * is empty without them. When the first slot mapping or its ad size is missing, null is returned.
 */
package com.pubmatic.sdk.fanbidder;

import android.content.Context;

import androidx.annotation.NonNull;

import com.facebook.ads.BidderTokenProvider;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBAdRequest;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.base.POBCommunicator;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBManager;
import com.pubmatic.sdk.openwrap.core.POBRequest;
import com.pubmatic.sdk.openwrap.core.internal.POBBidsBuilder;
import com.pubmatic.sdk.openwrap.core.internal.POBResponseParser;
import com.pubmatic.sdk.openwrapbidder.POBBidderInstanstiator;

import java.util.List;
import java.util.Map;

/**
 * Use this class from outside POBBanner and POBInterstitial, to integrate FAN demand in
 * OpenWrap SDK
 */
public class POBFANBidderInstantiator implements POBBidderInstanstiator<POBBid> {

    /**
     * Initialize the bidder request. Will return POMManager for POBBid objects.
     */
    @Override
    public POBBidding<POBBid> getBidderInstance(
            @NonNull Context context,
            @NonNull POBAdRequest request,
            @NonNull POBPartnerInfo partnerInfo) {
        POBManager bidding = null;

        // The token is fetched once here and passed to the request builder, which refuses to build
        // a request when the token is empty.
        String bidderToken = BidderTokenProvider.getBidderToken(context);

        List<Map<String, String>> slotMapping = partnerInfo.getSlotInfoMappings();
        if (slotMapping != null && slotMapping.size() > 0) {

            Map<String, String> slotParams = slotMapping.get(0);

            if (slotParams != null) {
                // Initialized POBFANRequestBuilder.
                POBRequest openwrapRequest = (POBRequest) request;
                POBFANRequestBuilder fanRequestBuilder = new POBFANRequestBuilder(
                        openwrapRequest, POBFANBidderConstants.FAN_URL, context, slotParams, bidderToken
                );
                fanRequestBuilder.setDeviceInfo(POBInstanceProvider.getDeviceInfo(context));
                fanRequestBuilder.setAppInfo(POBInstanceProvider.getAppInfo(context));

                // Initialize POBBidsBuilder.
                POBBidsBuilder bidsBuilder = new POBBidsBuilder();
                bidsBuilder.setPartnerName(partnerInfo.getName());
                bidsBuilder.setPartnerId(partnerInfo.getPubMaticPartnerId());

                // Fetch ad size.
                String adSizeStr = slotParams.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_BANNER_AD_SIZE);
                if (adSizeStr != null) {
                    POBAdSize size = POBUtils.getOWAdSize(adSizeStr);
                    // Bid width and height come straight from the parsed size string, not from the
                    // standard FAN size that the renderer maps it to.
                    bidsBuilder.setWidth(size.getAdWidth());
                    bidsBuilder.setHeight(size.getAdHeight());
                    bidsBuilder.setCreativeType("banner");

                    // Initialize POBCommunicator.
                    POBCommunicator communicator = new POBCommunicator(
                            fanRequestBuilder,
                            new POBResponseParser(),
                            bidsBuilder,
                            POBInstanceProvider.getNetworkHandler(context.getApplicationContext())
                    );

                    // Customise the error through below listener.
                    communicator.setPOBErrorCustomisationListener((pobError, result) -> {
                        if (result != null) {
                            String errorMsg = result.getHeaders().get("x-fb-an-errors");
                            if (errorMsg != null) {
                                pobError.setErrorMessage(errorMsg);
                            }
                        }

                        return pobError;
                    });

                    // Initialize POBManager.
                    POBManager manager = new POBManager(communicator);
                    // The manager carries the same PubMatic partner id that was set on the bids
                    // builder.
                    manager.setIdentifier(partnerInfo.getPubMaticPartnerId());

                    bidding = manager;
                } else {
                    POBLog.warn(POBFANBidderInstantiator.class.getSimpleName(), "AdSize is not available.");
                }
            } else {
                POBLog.warn(POBFANBidderInstantiator.class.getSimpleName(), "SlotInfo is not available.");
            }
        }
        return bidding;
    }
}
