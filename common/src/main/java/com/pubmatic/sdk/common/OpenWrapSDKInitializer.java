/*
 * Only a nested callback, told when initialization ends, with success or with a POBError.
 */
package com.pubmatic.sdk.common;

import androidx.annotation.NonNull;

/**
 * Receives the outcome of {@link OpenWrapSDK#initialize}.
 */
public class OpenWrapSDKInitializer {

    public interface Listener {
        void onSuccess();

        void onFailure(@NonNull POBError error);
    }
}
