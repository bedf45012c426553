/*
 * Names where a passed-in bid response came from.
 */
package com.pubmatic.sdk.openwrap.core.signal;

/**
 * Where the app got a bid response that it passes in (client-to-client).
 */
public enum POBBiddingHost {
    UNKNOWN,
    GAM,
    ADMOB,
    MAX
}
