package com.pubmatic.sdk.nativead;

import android.view.View;

import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdServerSignalingEventListener;
import com.pubmatic.sdk.openwrap.core.POBBid;

/**
 * The link of one native ad to its ad server: asks the ad server for an ad with the winning bid's
 * targeting, signals who won, and tracks the ad server's ad.
 */
public abstract class POBNativeAdEventBridge {

    /**
     * Sets the listener that supplies the bids and hears who won.
     *
     * @param listener the signaling listener, or null
     */
    public abstract void setSignalingEventListener(@Nullable POBAdServerSignalingEventListener listener);

    /**
     * Sets the listener of the ad server's ad events.
     *
     * @param listener the native ad event listener, or null
     */
    public abstract void setNativeAdEventListener(@Nullable POBNativeAdEventListener listener);

    /**
     * Records an impression of the ad server's ad.
     */
    public abstract void trackImpression();

    /**
     * Records a click on the ad server's ad.
     */
    public abstract void trackClick();

    /**
     * Gives the view of the ad server's ad, if one is ready.
     *
     * @return the view, or null
     */
    @Nullable
    public abstract View getAdServerView();

    /**
     * Asks the ad server for an ad, with the targeting of the given winning bid.
     *
     * @param bid the winning bid, or null
     */
    public abstract void requestAd(@Nullable POBBid bid);

    /**
     * Drops the loaded ads.
     */
    public abstract void destroy();
}
