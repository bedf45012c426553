/*
 * Fires a tracker URL through the given POBNetworkHandler and only logs how it went: success at
 * debug level, failure as a warning. Nothing is returned or retried, so a caller cannot learn
 * whether the tracker arrived.
 */
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.log.POBLog;

/**
 * Fires tracker URLs with GET requests.
 */
public class POBTrackerHandler {

    @NonNull
    private final POBNetworkHandler networkHandler;

    public POBTrackerHandler(@NonNull POBNetworkHandler networkHandler) {
        this.networkHandler = networkHandler;
    }

    public void sendTracker(@NonNull final String url) {
        // The url is captured by the listener so both log lines can name it. The outcome arrives
        // later, through this listener.
        networkHandler.sendRequest(new POBHttpRequest(url, null), new POBNetworkHandler.POBNetworkListener() {
            @Override
            public void onSuccess(@NonNull String response, @NonNull POBNetworkResult result) {
                POBLog.debug("POBTrackerHandler", "Tracker sent: %s", url);
            }

            @Override
            public void onFailure(@NonNull POBError error, POBNetworkResult result) {
                POBLog.warn("POBTrackerHandler", "Tracker %s failed: %s", url, error);
            }
        });
    }
}
