package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.pubmatic.sdk.openwrap.core.POBBid;

/**
 * Lets the app set its own values on a GAM ad request before it is sent.
 */
public interface GAMConfigListener {

    /**
     * Called with the request builder before the request is built.
     *
     * @param builder the GAM ad request builder
     * @param bid     the winning bid, or null
     */
    void configure(@NonNull AdManagerAdRequest.Builder builder, @Nullable POBBid bid);
}
