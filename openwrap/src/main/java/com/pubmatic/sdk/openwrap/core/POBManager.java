/*
 * Adapts one POBCommunicator to the bidder interface. requestBid starts a fresh round, and the
 * communicator calls back onResult or onFailure. Each outcome is stored both as the latest
 * response and in a POBBidderResult before the bidder listener hears of it. getBidderResults
 * reports that one result under this bidder's identifier.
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

import java.util.HashMap;
import java.util.Map;

/**
 * A bidder around one communicator: requests its bids and reports them.
 */
public class POBManager extends POBBaseBidder<POBBid> implements POBCommunicator.POBCommunicatorListener {

    @NonNull
    private final POBCommunicator communicator;
    @Nullable
    private POBAdResponse<POBBid> adResponse;
    @Nullable
    private POBBidderResult<POBBid> bidderResult;

    public POBManager(@NonNull POBCommunicator communicator) {
        this.communicator = communicator;
    }

    @Override
    public void requestBid() {
        // Clearing this first means getAdResponse returns null while a round is pending or after
        // it fails.
        adResponse = null;
        // A fresh result object for each round, so callbacks never write into an earlier round's
        // record.
        bidderResult = new POBBidderResult<>();
        communicator.requestBid(this);
    }

    @Override
    public void onResult(@NonNull POBAdResponse<POBBid> response, @Nullable POBNetworkResult networkResult) {
        adResponse = response;
        if (bidderResult != null) {
            bidderResult.setAdResponse(response);
            bidderResult.setNetworkResult(networkResult);
        }
        if (bidderListener != null) {
            bidderListener.onBidsFetched(this, response);
        }
    }

    @Override
    public void onFailure(@NonNull POBError error, @Nullable POBNetworkResult networkResult) {
        if (bidderResult != null) {
            bidderResult.setError(error);
            bidderResult.setNetworkResult(networkResult);
        }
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
        Map<String, POBBidderResult<POBBid>> results = new HashMap<>();
        // One entry keyed by getIdentifier(); its value is null before the first requestBid.
        results.put(getIdentifier(), bidderResult);
        return results;
    }

    @Override
    public void destroy() {
        // Cancels the network exchange and drops the listener, so a late callback is not
        // forwarded.
        communicator.cancel();
        bidderListener = null;
    }
}
