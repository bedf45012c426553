/*
 * Builds the FAN win/loss tracker handler from a partner's first slot mapping, which becomes the
 * config whose app id fills the tracker URL macros.
 */
package com.pubmatic.sdk.fanbidder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrapbidder.POBTrackerInstantiator;

import java.util.List;
import java.util.Map;

/**
 * Factory to construct corresponding {@code POBTrackerHandling} object.
 */
public class POBFANTrackerInstantiator implements POBTrackerInstantiator {

    /**
     * Returns null instead of a handler when the partner has no slot mapping or its first mapping
     * has a missing or empty placement id.
     */
    @Override
    @Nullable
    public POBTrackerHandling getTrackerHandler(POBNetworkHandler networkHandler, List<POBBid> bids,
                                                @NonNull POBPartnerInfo partner) {
        // 1. Validate config
        List<Map<String, String>> configList = partner.getSlotInfoMappings();
        String placementId;
        Map<String, String> config;
        // Short-circuiting keeps get(0) from running on an empty list; config and placementId are
        // assigned inside the condition itself.
        if (configList == null || configList.size() <= 0 ||
                (placementId = (config = configList.get(0)).get(POBFANBidderConstants.POB_BIDDER_KEY_FB_PLACEMENT_ID)) == null ||
                placementId.isEmpty()) {
            return null;
        }

        // 2. Construct & return object of FAN tracker handler
        return new POBFANTrackerHandler(networkHandler, bids,  config);
    }
}
