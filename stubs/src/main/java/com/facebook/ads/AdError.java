// Stand-in for the ad-network SDK class com.facebook.ads.AdError, for running the library here; not the real SDK.
package com.facebook.ads;

/** Why a load failed. The constants are single instances, so callers compare them with ==. */
public final class AdError {

    public static final AdError NETWORK_ERROR = new AdError("Network error");
    public static final AdError NO_FILL = new AdError("No fill");
    public static final AdError SERVER_ERROR = new AdError("Server error");

    /**
     * Only a message is kept; the real AdError also has an error code, getErrorCode, which is
     * absent here.
     */
    private final String message;

    private AdError(String message) {
        this.message = message;
    }

    public String getErrorMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "AdError: " + message;
    }
}
