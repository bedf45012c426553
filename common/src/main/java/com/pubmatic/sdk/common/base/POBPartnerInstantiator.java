/*
 * One partner's factory: it hands out the partner's bidder, a renderer for each format given the
 * bid to show, and a tracker handler built on a network handler for a list of bids. Any of these
 * may come back null.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;

import java.util.List;

/**
 * One partner's bidder with its renderers and tracker handler.
 */
public interface POBPartnerInstantiator<T extends POBAdDescriptor> {

    @Nullable
    POBBidding<T> getBidder();

    @Nullable
    POBBannerRendering getBannerRenderer(@Nullable T bid);

    @Nullable
    POBInterstitialRendering getInterstitialRenderer(@Nullable T bid);

    @Nullable
    POBRewardedAdRendering getRewardedAdRenderer(@Nullable T bid);

    @Nullable
    POBTrackerHandling getTrackerHandler(@NonNull POBNetworkHandler networkHandler, @NonNull List<T> bids);
}
