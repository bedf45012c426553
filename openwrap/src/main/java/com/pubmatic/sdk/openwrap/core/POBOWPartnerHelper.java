/*
 * Assembles the bidder for the SDK's own bid server. A request builder is pointed at
 * BID_SERVER_URL and given the request, profile, device and app info. A communicator pairs it with
 * the response parser, bids builder and network handler, and a POBManager wraps that communicator.
 */
package com.pubmatic.sdk.openwrap.core;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.base.POBCommunicator;
import com.pubmatic.sdk.common.models.POBProfileInfo;
import com.pubmatic.sdk.openwrap.core.internal.POBBidsBuilder;
import com.pubmatic.sdk.openwrap.core.internal.POBResponseParser;

/**
 * Makes the bidder of the SDK's own bid server.
 */
public class POBOWPartnerHelper {

    /**
     * The bid server's OpenRTB endpoint.
     */
    public static final String BID_SERVER_URL = "https://bid.openwrap.local/translator";

    private POBOWPartnerHelper() {
    }

    /**
     * A bidder for the request; the profile's configuration, when there is one, sets its version
     * and timeout.
     */
    @NonNull
    public static POBBidding<POBBid> createPOBManager(@NonNull Context context, @NonNull POBRequest request,
                                                      @Nullable POBProfileInfo profileInfo) {
        POBRequestBuilder requestBuilder = new POBRequestBuilder(request, BID_SERVER_URL, context);
        requestBuilder.setProfileInfo(profileInfo);
        requestBuilder.setDeviceInfo(POBInstanceProvider.getDeviceInfo(context));
        requestBuilder.setAppInfo(POBInstanceProvider.getAppInfo(context));
        // A new communicator on each call, so each bidder owns its own network exchange.
        POBCommunicator communicator = new POBCommunicator(requestBuilder, new POBResponseParser(),
                new POBBidsBuilder(), POBInstanceProvider.getNetworkHandler(context));
        POBManager manager = new POBManager(communicator);
        // This manager's bidder results are reported under this identifier, since
        // POBManager.getBidderResults keys them by getIdentifier().
        manager.setIdentifier("OpenWrap");
        return manager;
    }
}
