/*
 * Holds a publisher id and its profile ids, created only through Builder. OpenWrapSDK.initialize
 * reads both, sending one config request per profile id, and an empty list sends none.
 */
package com.pubmatic.sdk.common;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * The publisher and the profiles that {@link OpenWrapSDK#initialize} fetches.
 */
public class OpenWrapSDKConfig {

    @NonNull
    private final String publisherId;
    @NonNull
    private final List<Integer> profileIds;

    private OpenWrapSDKConfig(@NonNull String publisherId, @NonNull List<Integer> profileIds) {
        this.publisherId = publisherId;
        this.profileIds = profileIds;
    }

    @NonNull
    public String getPublisherId() {
        return publisherId;
    }

    @NonNull
    public List<Integer> getProfileIds() {
        return profileIds;
    }

    public static class Builder {
        private final String publisherId;
        private final List<Integer> profileIds;

        public Builder(@NonNull String publisherId, @NonNull List<Integer> profileIds) {
            this.publisherId = publisherId;
            // Copying the list means later changes to the caller's list do not alter the built
            // config.
            this.profileIds = new ArrayList<>(profileIds);
        }

        @NonNull
        public OpenWrapSDKConfig build() {
            return new OpenWrapSDKConfig(publisherId, profileIds);
        }
    }
}
