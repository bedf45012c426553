/*
 * Builds a bidder's HTTP request; may return null instead of a request.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.network.POBHttpRequest;

/**
 * Builds the HTTP request of a bidder.
 */
public interface POBRequestBuilding {

    @Nullable
    POBHttpRequest build();
}
