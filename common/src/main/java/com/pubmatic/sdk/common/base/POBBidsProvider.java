/*
 * Source of targeting key-value pairs for the winning bid, possibly null, to pass to an ad server.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Gives the targeting of the winning bid, to send to an ad server.
 */
public interface POBBidsProvider {

    @Nullable
    Map<String, String> getTargetingInfo();
}
