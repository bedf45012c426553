/*
 * Creates a banner renderer from the partner's slot configuration, taking the placement id and ad
 * size from the first slot mapping. It returns null when there are no mappings, no ad size, or a
 * missing or empty placement id, and logs a warning only when the size is missing.
 */
package com.pubmatic.sdk.fanbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrapbidder.POBBannerRendererInstantiator;

import java.util.List;
import java.util.Map;

/**
 * Use this class from outside OpenWrap SDK to integrate FAN demand in OpenWrap SDK
 */
public class POBFANBannerRendererInstantiator implements POBBannerRendererInstantiator {

    /**
     * Intializes and returns POBFANBannerRenderer
     */
    @Nullable
    @Override
    public POBBannerRendering getBannerRenderer(
            @NonNull Context context,
            @NonNull POBPartnerInfo partnerInfo) {
        POBBannerRendering bannerRendering = null;
        List<Map<String, String>> slotMapping = partnerInfo.getSlotInfoMappings();
        if (slotMapping != null && slotMapping.size() > 0) {
            // Only the first mapping is read, and any further mappings are ignored.
            Map<String, String> slotParams = slotMapping.get(0);
            String placementId = slotParams.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_PLACEMENT_ID);
            // Fetch ad size
            String adSizeStr = slotParams.get(POBFANBidderConstants.POB_BIDDER_KEY_FB_BANNER_AD_SIZE);
            if (adSizeStr != null) {
                POBAdSize pobSize = POBUtils.getOWAdSize(adSizeStr);
                // POBFANHelper.getAdSize maps heights 50, 90 and 250 to the library's standard
                // banner sizes and passes any other size through as its own width and height. A
                // null parsed size becomes 0 by 0.
                com.facebook.ads.AdSize adSize = POBFANHelper.getAdSize(pobSize);

                if (placementId != null && !placementId.isEmpty()) {
                    // Create FAN banner view
                    bannerRendering = new POBFANBannerRenderer(context, placementId, adSize);
                }
            } else {
                POBLog.warn(POBFANBannerRendererInstantiator.class.getSimpleName(), "AdSize is not available.");
            }
        }
        // Null tells the caller that no FAN renderer could be made for this partner.
        return bannerRendering;
    }
}
