package com.pubmatic.sdk.common.base;

/**
 * An ad request that a bidder works on.
 */
public interface POBAdRequest {
}
