package com.pubmatic.sdk.fanbidder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.AdSize;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBInstanceProvider;
import com.pubmatic.sdk.openwrapbidder.POBPartnerManager;

/**
 * This class contains common implementation used by POBFANBidderInstantiator,
 * POBFANBannerRendererInstantiator and POBFANInterstitialRendererInstantiator
 */
public class POBFANHelper {

    // Registers the FAN partner services
    public static void init() {
        // Each call builds a fresh partner manager and hands it to POBInstanceProvider.
        POBPartnerManager sdkPartnerManager = new POBPartnerManager();

        // Adding POBFANBidderInstantiator for fan request generation.
        sdkPartnerManager.addBidderInstantiator(POBFANBidderConstants.POB_FAN_BIDDER_ID_FAN, new POBFANBidderInstantiator());
        // Adding POBFANBannerRendererInstantiator to render FAN banner ad.
        sdkPartnerManager.addBannerRendererInstantiator(POBFANBidderConstants.POB_FAN_BIDDER_ID_FAN, new POBFANBannerRendererInstantiator());
        // Adding POBFANInterstitialRendererInstantiator to render FAN Interstitial ad.
        sdkPartnerManager.addInterstitialRendererInstantiator(POBFANBidderConstants.POB_FAN_BIDDER_ID_FAN, new POBFANInterstitialRendererInstantiator());
        // Adding POBFANTrackerInstantiator to handle FAN trackers.
        sdkPartnerManager.addTrackerHandlerInstantiator(POBFANBidderConstants.POB_FAN_BIDDER_ID_FAN, new POBFANTrackerInstantiator());

        // All four instantiators are registered under the same bidder id before the manager is
        // installed.
        POBInstanceProvider.setPartnerServices(sdkPartnerManager);
    }

    /**
     * Method to return supported adSize for FAN banner view
     *
     * @return AdSize
     */
    @NonNull
    public static AdSize getAdSize(
            @Nullable POBAdSize adSize) {
        // Null input yields a 0 by 0 size, never null.
        AdSize fanAdSize = new AdSize(0, 0);
        if (adSize != null) {
            // Only the height selects a standard size, so 320x50 and 300x50 both become
            // BANNER_HEIGHT_50. Width is used only in the default case, where 300x600 becomes a
            // 300 by 600 size.
            switch (adSize.getAdHeight()) {
                case 50:
                    fanAdSize = AdSize.BANNER_HEIGHT_50;
                    break;

                case 90:
                    fanAdSize = AdSize.BANNER_HEIGHT_90;
                    break;

                case 250:
                    fanAdSize = AdSize.RECTANGLE_HEIGHT_250;
                    break;

                default:
                    fanAdSize = new AdSize(adSize.getAdWidth(), adSize.getAdHeight());
                    break;
            }
        }
        return fanAdSize;
    }
}
