package com.pubmatic.sdk.common.utility;

/**
 * The device location source that a request builder may be given; this version sends no location.
 */
public class POBLocationDetector {
}
