/*
 * Service for registered partners; gives price granularity information for an ad descriptor as
 * string pairs.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The services of the registered bidding partners.
 */
public interface POBBiddingPartnerService<T extends POBAdDescriptor> {

    Map<String, String> priceGranularityInfo(@NonNull POBAdDescriptor adDescriptor);
}
