package com.pubmatic.sdk.maxbidder;

/**
 * This class acts as container for constants of the MAX bidder.
 */
public class POBMaxBidderConstants {

    /**
     * Used both as the getBidderResults key and as the getPartnerId value.
     */
    public static final String MAX_PARTNER_ID = "278";
}
