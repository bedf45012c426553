/*
 * Callback a bidder calls when its request ends, with either the response or an error; the bidder
 * passes itself so one listener can tell several bidders apart.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBAdResponse;

/**
 * Receives the outcome of a {@link POBBidding}'s request.
 */
public interface POBBidderListener<T extends POBAdDescriptor> {

    void onBidsFetched(@NonNull POBBidding<T> bidder, @NonNull POBAdResponse<T> response);

    void onBidsFailed(@NonNull POBBidding<T> bidder, @NonNull POBError error);
}
