/*
 * The contract each ad format meets: load, destroy, expose its impression and request, and take
 * extra key-values.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.UUID;

/**
 * An ad format of the SDK: loads, gives its request, and is destroyed.
 */
public interface POBBaseAd {

    void loadAd();

    @Nullable
    POBImpression getImpression();

    @Nullable
    POBRequest getAdRequest();

    void destroy();

    void addExtraInfo(@NonNull String key, @NonNull Object value);

    /**
     * A new impression id, unique to each call.
     */
    @NonNull
    default String getImpressionId() {
        // The id is random on each call, so a caller that needs the same id twice must keep the
        // first one.
        return UUID.randomUUID().toString();
    }
}
