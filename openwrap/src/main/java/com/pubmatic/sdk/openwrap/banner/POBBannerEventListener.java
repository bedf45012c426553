/*
 * Callbacks from the ad server handler to the banner view: the bids provider for targeting, the
 * outcome of each request, and the ad's events.
 */
package com.pubmatic.sdk.openwrap.banner;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;

/**
 * Hears from a banner's ad server event handler: who won, and the events of the ad server's ad.
 */
public interface POBBannerEventListener {

    @Nullable
    POBBidsProvider getBidsProvider();

    /**
     * bidId must match the view's current winning bid, or the view reports a 1010 failure.
     */
    void onOpenWrapPartnerWin(@NonNull String bidId);

    void onAdServerWin(@NonNull View view);

    void onFailed(@NonNull POBError error);

    void onAdClick();

    void onAdOpened();

    void onAdClosed();

    void onAdServerImpressionRecorded();

    /**
     * The ad server served an ad that its handler delivers itself, such as a native ad.
     */
    void onAdExecutionComplete();
}
