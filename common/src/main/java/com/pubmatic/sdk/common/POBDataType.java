/*
 * Groups two shared enums, an ad's lifecycle state and the progress events of a video ad, nested
 * so callers write POBDataType.POBAdState.
 */
package com.pubmatic.sdk.common;

/**
 * The SDK's shared enumerations.
 */
public class POBDataType {

    /**
     * Lifecycle state of an ad.
     */
    public enum POBAdState {
        DEFAULT,
        LOADING,
        LOAD_DEFERRED,
        READY,
        AD_SERVER_READY,
        SHOWING,
        SHOWN,
        EXPIRED
    }

    /**
     * Events of a video ad.
     */
    public enum POBVideoAdEventType {
        START,
        FIRST_QUARTILE,
        MID_POINT,
        THIRD_QUARTILE,
        COMPLETE
    }
}
