/*
 * Holds one ad request for the bid server: the publisher id, profile id, ad format and
 * impressions, plus a network timeout and an optional test flag that can be changed after
 * creation. Instances come only from createInstance, which rejects unusable input by returning
 * null. POBRequestBuilder reads every value here when it builds the OpenRTB JSON.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.base.POBAdRequest;

/**
 * A request of an ad format: the publisher, profile and impressions, and the request settings.
 */
public class POBRequest implements POBAdRequest {

    /**
     * The OpenRTB ad positions.
     */
    public enum AdPosition {
        /**
         * Each position's number is written as the "pos" field of both the banner and the video
         * object of an impression; the number 2 has no constant.
         */
        UNKNOWN(0),
        ABOVE_THE_FOLD(1),
        BELOW_THE_FOLD(3),
        HEADER(4),
        FOOTER(5),
        SIDEBAR(6),
        FULL_SCREEN(7);

        private final int value;

        AdPosition(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @NonNull
    private final String publisherId;
    private final int profileId;
    @NonNull
    private final POBAdFormat adFormat;
    @NonNull
    private final POBImpression[] impressions;
    /**
     * Seconds, not milliseconds. POBRequestBuilder multiplies it by 1000, so the default 5 gives a
     * 5000 ms HTTP timeout unless profile info supplies a positive timeout.
     */
    private int networkTimeout = 5;
    @Nullable
    private Boolean testMode;

    private POBRequest(@NonNull String publisherId, int profileId, @NonNull POBAdFormat adFormat,
                       @NonNull POBImpression[] impressions) {
        this.publisherId = publisherId;
        this.profileId = profileId;
        this.adFormat = adFormat;
        this.impressions = impressions;
    }

    /**
     * A request, or null when the publisher id is empty or there is no impression.
     */
    @Nullable
    public static POBRequest createInstance(@NonNull String publisherId, int profileId,
                                            @NonNull POBAdFormat adFormat, @NonNull POBImpression[] impressions) {
        // Both checks need non-null arguments. An empty publisher id or an empty impression array
        // gives null and no object, so callers must handle a null result.
        if (publisherId.isEmpty() || impressions.length == 0) {
            return null;
        }
        return new POBRequest(publisherId, profileId, adFormat, impressions);
    }

    @NonNull
    public String getPublisherId() {
        return publisherId;
    }

    public int getProfileId() {
        return profileId;
    }

    @NonNull
    public POBAdFormat getAdFormat() {
        return adFormat;
    }

    @NonNull
    public POBImpression[] getImpressions() {
        // Returns the array held by the request itself, so changes to its elements show up in
        // later builds.
        return impressions;
    }

    /**
     * The network timeout in seconds.
     */
    public int getNetworkTimeout() {
        return networkTimeout;
    }

    public void setNetworkTimeout(int networkTimeout) {
        this.networkTimeout = networkTimeout;
    }

    @Nullable
    public Boolean getTestMode() {
        return testMode;
    }

    public void setTestMode(@Nullable Boolean testMode) {
        this.testMode = testMode;
    }
}
