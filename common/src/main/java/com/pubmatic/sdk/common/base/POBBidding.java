/*
 * Contract of a bidder: set a listener, call requestBid, then read the response and per-bidder
 * results; destroy releases the bidder.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBAdResponse;

import java.util.Map;

/**
 * Something that fetches bids and reports them to its {@link POBBidderListener}.
 */
public interface POBBidding<T extends POBAdDescriptor> {

    void requestBid();

    void destroy();

    void setBidderListener(@Nullable POBBidderListener<T> listener);

    @Nullable
    POBAdResponse<T> getAdResponse();

    Map<String, POBBidderResult<T>> getBidderResults();
}
