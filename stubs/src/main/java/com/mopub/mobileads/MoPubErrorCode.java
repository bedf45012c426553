// Stand-in for the ad server SDK's error codes, for running the library here; not the real SDK.
package com.mopub.mobileads;

import androidx.annotation.NonNull;

/** Load and show errors; {@link #toString()} gives the message. */
public enum MoPubErrorCode {
    /**
     * Only some of the SDK's codes are declared here, so code that names others, such as
     * UNSPECIFIED, does not compile against this stub.
     */
    NO_FILL("No ad was available."),
    NETWORK_NO_FILL("The ad network had no ad."),
    NO_CONNECTION("No connection to the ad server."),
    NETWORK_TIMEOUT("The ad network timed out."),
    SERVER_ERROR("The ad server answered with an error."),
    CANCELLED("The request was cancelled."),
    REWARDED_CURRENCIES_PARSING_ERROR("The reward currencies could not be parsed."),
    REWARD_NOT_SELECTED("No reward was selected."),
    NETWORK_INVALID_STATE("Invalid request or ad network state."),
    EXPIRED("The ad has expired or was not loaded."),
    AD_SHOW_ERROR("The ad failed to show.");

    @NonNull
    private final String message;

    MoPubErrorCode(@NonNull String message) {
        this.message = message;
    }

    @NonNull
    @Override
    public String toString() {
        return message;
    }
}
