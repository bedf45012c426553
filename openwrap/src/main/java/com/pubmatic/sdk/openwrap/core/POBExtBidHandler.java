/*
 * Runs a bid response string the app already holds through the same parsing path as a network
 * response. requestBid posts a task to the main thread that builds a POBCommunicator with no
 * request builder or network handler and hands it the string. The communicator answers through
 * onResult or onFailure, which store and forward the outcome.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBaseBidder;
import com.pubmatic.sdk.common.base.POBBidderResult;
import com.pubmatic.sdk.common.base.POBCommunicator;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.network.POBNetworkResult;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.internal.POBBidsBuilder;
import com.pubmatic.sdk.openwrap.core.internal.POBResponseParser;

import java.util.HashMap;
import java.util.Map;

/**
 * A bidder for a bid response that the app got itself (client-to-client): parses it as the
 * communicator does, without the network, and reports on the main thread.
 */
public class POBExtBidHandler extends POBBaseBidder<POBBid> implements POBCommunicator.POBCommunicatorListener {

    @NonNull
    private final String bidResponse;
    @Nullable
    private POBAdResponse<POBBid> adResponse;

    public POBExtBidHandler(@NonNull String bidResponse) {
        this.bidResponse = bidResponse;
    }

    @Override
    public void requestBid() {
        // Each call builds a new communicator and parser, so the same string is parsed again on
        // every requestBid.
        POBUtils.runOnMainThread(() -> new POBCommunicator(null, new POBResponseParser(), new POBBidsBuilder(), null)
                .processResponse(bidResponse, null, this));
    }

    @Override
    public void onResult(@NonNull POBAdResponse<POBBid> response, @Nullable POBNetworkResult networkResult) {
        adResponse = response;
        if (bidderListener != null) {
            bidderListener.onBidsFetched(this, response);
        }
    }

    @Override
    public void onFailure(@NonNull POBError error, @Nullable POBNetworkResult networkResult) {
        if (bidderListener != null) {
            bidderListener.onBidsFailed(this, error);
        }
    }

    @Nullable
    @Override
    public POBAdResponse<POBBid> getAdResponse() {
        return adResponse;
    }

    @Override
    public Map<String, POBBidderResult<POBBid>> getBidderResults() {
        // Always empty, as no network exchange produces a result to report.
        return new HashMap<>();
    }

    @Override
    public void destroy() {
        // Only drops the listener; a parse already posted still runs and stores its response in
        // adResponse without forwarding it.
        bidderListener = null;
    }
}
