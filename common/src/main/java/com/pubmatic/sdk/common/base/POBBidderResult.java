/*
 * Plain mutable holder of one bidder's outcome, with all three fields null until set: the parsed
 * response, an error, and the network result carrying headers and elapsed time.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.network.POBNetworkResult;

/**
 * What one bidder's request gave: a response or an error, and its network result.
 */
public class POBBidderResult<T extends POBAdDescriptor> {

    @Nullable
    private POBAdResponse<T> adResponse;
    @Nullable
    private POBError error;
    @Nullable
    private POBNetworkResult networkResult;

    @Nullable
    public POBAdResponse<T> getAdResponse() {
        return adResponse;
    }

    public void setAdResponse(@Nullable POBAdResponse<T> adResponse) {
        this.adResponse = adResponse;
    }

    @Nullable
    public POBError getError() {
        return error;
    }

    public void setError(@Nullable POBError error) {
        this.error = error;
    }

    @Nullable
    public POBNetworkResult getNetworkResult() {
        return networkResult;
    }

    /**
     * Set independently of the response or error, so a failed request can still keep its headers
     * and timing.
     */
    public void setNetworkResult(@Nullable POBNetworkResult networkResult) {
        this.networkResult = networkResult;
    }
}
