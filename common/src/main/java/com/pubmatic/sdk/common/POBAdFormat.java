/*
 * Ad formats the SDK knows, one constant for each kind.
 */
package com.pubmatic.sdk.common;

/**
 * The ad formats of the SDK.
 */
public enum POBAdFormat {
    BANNER,
    INTERSTITIAL,
    REWARDED,
    NATIVE,
    APP_OPEN_AD
}
