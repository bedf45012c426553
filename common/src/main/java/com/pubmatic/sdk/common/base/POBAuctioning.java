package com.pubmatic.sdk.common.base;

/**
 * Picks the winner among the bids of several partners; the partner services hold the one the app sets.
 */
public interface POBAuctioning<T extends POBAdDescriptor> {
}
