/*
 * Wraps any POBBidding so it can serve where a bidder and a bids provider are needed. It makes
 * itself the wrapped bidding's listener and forwards fetched bids and failures with itself as the
 * source. It keeps the last fetched response and derives ad-server targeting from that response's
 * winning bid.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBaseBidder;
import com.pubmatic.sdk.common.base.POBBidderListener;
import com.pubmatic.sdk.common.base.POBBidderResult;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.common.models.POBAdResponse;

import java.util.Map;

/**
 * Wraps a bidding, hands its results on, and gives the winning bid's targeting.
 */
public class POBBiddingManager extends POBBaseBidder<POBBid> implements POBBidderListener<POBBid>, POBBidsProvider {

    @NonNull
    private final POBBidding<POBBid> bidding;
    @Nullable
    private POBAdResponse<POBBid> adResponse;

    public POBBiddingManager(@NonNull POBBidding<POBBid> bidding) {
        this.bidding = bidding;
        // Registering in the constructor means every result of the wrapped bidding passes through
        // this object.
        bidding.setBidderListener(this);
    }

    @Override
    public void requestBid() {
        // Cleared before the new round, so targeting from an earlier round is never reported while
        // the new one is pending.
        adResponse = null;
        bidding.requestBid();
    }

    @Override
    public void onBidsFetched(@NonNull POBBidding<POBBid> bidder, @NonNull POBAdResponse<POBBid> response) {
        adResponse = response;
        if (bidderListener != null) {
            bidderListener.onBidsFetched(this, response);
        }
    }

    @Override
    public void onBidsFailed(@NonNull POBBidding<POBBid> bidder, @NonNull POBError error) {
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
        return bidding.getBidderResults();
    }

    @Nullable
    @Override
    public Map<String, String> getTargetingInfo() {
        POBBid winningBid = adResponse == null ? null : adResponse.getWinningBid();
        // Null when there is no response or no winning bid; otherwise the winner's map, which is
        // empty for a no-bid entry.
        return winningBid == null ? null : winningBid.getTargetingInfo();
    }

    @Override
    public void destroy() {
        bidding.destroy();
        bidderListener = null;
    }
}
