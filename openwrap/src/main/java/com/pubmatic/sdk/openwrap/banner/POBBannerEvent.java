/*
 * Abstract contract for a banner's ad server handler, as POBBannerView uses it. The view sets the
 * listener first, reads requestedAdSizes to build the bid request, passes the winning bid or null
 * to requestAd, and calls destroy when it is destroyed.
 */
package com.pubmatic.sdk.openwrap.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.openwrap.core.POBBid;

/**
 * An ad server event handler of a banner: asks its ad server for an ad, with the winning bid's
 * targeting, and reports to the banner view who won.
 */
public abstract class POBBannerEvent {

    public abstract void setEventListener(@NonNull POBBannerEventListener listener);

    /**
     * The sizes the banner asks for.
     */
    @Nullable
    public abstract POBAdSize[] requestedAdSizes();

    /**
     * The size of the ad the server served.
     */
    @Nullable
    public abstract POBAdSize getAdSize();

    @Nullable
    public abstract View getAdServerView();

    public abstract void requestAd(@Nullable POBBid bid);

    public abstract void destroy();
}
