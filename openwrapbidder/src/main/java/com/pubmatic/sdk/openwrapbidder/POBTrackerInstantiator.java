package com.pubmatic.sdk.openwrapbidder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.openwrap.core.POBBid;

import java.util.List;

/**
 * Tracker instantiator interface implemented based on the currently used
 * rendering and bidding partners.
 */

public interface POBTrackerInstantiator {

    /**
     * Returns an instance of tracker handler for the corresponding tracker name
     * currently required by the current bidding rendering partner.
     *
     * @param networkHandler interface to track the event of impression and win.
     * @param bids used to fetch tracking URL.
     * @param partnerInfo containing information required by the specific tracker instance.
     * @return tracker handler for the required partner.
     */
    @Nullable
    POBTrackerHandling getTrackerHandler(POBNetworkHandler networkHandler, List<POBBid> bids, @NonNull POBPartnerInfo partnerInfo);
}
