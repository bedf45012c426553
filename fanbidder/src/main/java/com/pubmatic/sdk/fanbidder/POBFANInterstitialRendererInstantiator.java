/*
 * Creates an interstitial renderer from the placement id in the partner's first slot mapping. It
 * returns null when there are no mappings or the id is missing or empty, and unlike the banner
 * path it needs no ad size.
 */
package com.pubmatic.sdk.fanbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.openwrapbidder.POBInterstitialRendererInstantiator;

import java.util.List;
import java.util.Map;

/**
 * POBFANHelper.init registers this class under the FAN bidder id, next to the bidder and banner
 * instantiators.
 */
public class POBFANInterstitialRendererInstantiator implements POBInterstitialRendererInstantiator {

    @Nullable
    @Override
    public POBInterstitialRendering getInterstitialRenderer(
            @NonNull Context context,
            @NonNull POBPartnerInfo partnerInfo) {
        POBInterstitialRendering interstitialRenderer = null;
        List<Map<String, String>> slotMapping = partnerInfo.getSlotInfoMappings();
        if (slotMapping != null && slotMapping.size() > 0) {
            Map<String, String> slotParams = slotMapping.get(0);
            // Only the first mapping is read, and a mapping without a placement id yields null
            // without any log entry.
            String placementId = slotParams.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_PLACEMENT_ID);

            if (placementId != null && !placementId.isEmpty()) {
                // Create FAN Interstital view
                interstitialRenderer = new POBFANInterstitialRenderer(context, placementId);
            }
        }
        return interstitialRenderer;
    }
}
