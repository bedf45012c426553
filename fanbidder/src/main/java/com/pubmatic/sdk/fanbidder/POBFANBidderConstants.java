package com.pubmatic.sdk.fanbidder;

/**
 * Below constants are used to make a request to Bidder server.
 */
public class POBFANBidderConstants {

    /**
     * Constants related to Bidder server information.
     */
    public static final String
            POB_FAN_BIDDER_ID_FAN = "224";

    /**
     * FAN OpenRTB Endpoint
     */
    public static final String FAN_URL = "https://an.facebook.com/placementbid.ortb";

    /**
     * Bidder-specific request constants
     */
    public static final String FB_TOKEN_ID = "buyeruid";
    /**
     * Placement id key in the slot information.
     */
    public static final String
            POB_BIDDER_KEY_FB_PLACEMENT_ID = "placementId";
    /**
     * Facebook app id key in the slot information.
     */
    public static final String
            POB_BIDDER_KEY_FB_APP_ID = "facebookAppID";
    /**
     * Platform reference key in the request extension.
     */
    public static final String FB_PLATFORM_ID = "platformid";
    /**
     * Constants related to Bidder ad request
     */
    public static final String
            FB_TMAX_KEY = "tmax";
    /**
     * Constants related to Bidder banner view.
     */
    public static final String
            POB_BIDDER_KEY_FB_BANNER_AD_SIZE = "adSize";

}
