/*
 * Static helpers that the GAM event handlers share. GAM's integer error codes are mapped to
 * POBError codes, and the message keeps GAM's own code and text so the original cause stays
 * visible. GAM ad sizes are copied into POBAdSize values, either from a loaded banner view or from
 * an array in the same order. The private constructor and final class mean it is never
 * instantiated.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;

/**
 * Helpers of the GAM event handlers: maps GAM errors and ad sizes to the SDK's.
 */
public final class GAMUtils {

    // GAM error codes
    private static final int GAM_ERROR_CODE_INTERNAL_ERROR = 0;
    /**
     * GAM's codes checked by convertToPOBError; any code outside 0 to 3 takes the default branch.
     */
    private static final int GAM_ERROR_CODE_INVALID_REQUEST = 1;
    private static final int GAM_ERROR_CODE_NETWORK_ERROR = 2;
    private static final int GAM_ERROR_CODE_NO_FILL = 3;

    /**
     * Private so that only the static methods are ever used.
     */
    private GAMUtils() {
    }

    /**
     * Converts a GAM error to a {@link POBError}: invalid request gives 1001, no fill 1002,
     * network error 1003, an internal or any other error 1006.
     *
     * @param adError the GAM error
     * @return the SDK's error, with GAM's code and message in its message
     */
    @NonNull
    public static POBError convertToPOBError(@NonNull AdError adError) {
        // For example, code 3 with message "No fill" gives "Ad Server Error(3) - No fill" and then
        // POBError 1002.
        String message = "Ad Server Error(" + adError.getCode() + ") - " + adError.getMessage();
        switch (adError.getCode()) {
            case GAM_ERROR_CODE_INVALID_REQUEST:
                return new POBError(1001, message);
            case GAM_ERROR_CODE_NO_FILL:
                return new POBError(1002, message);
            case GAM_ERROR_CODE_NETWORK_ERROR:
                return new POBError(1003, message);
            // Internal error 0 and every unknown code, such as 9, both map to 1006.
            case GAM_ERROR_CODE_INTERNAL_ERROR:
            default:
                return new POBError(1006, message);
        }
    }

    /**
     * Gives the size of the ad that a GAM banner view has loaded.
     *
     * @param adManagerAdView the GAM banner view
     * @return the ad's size, or null when the view has none
     */
    @Nullable
    public static POBAdSize getPOBAdSize(@NonNull AdManagerAdView adManagerAdView) {
        // A view that has no ad size set gives null rather than a 0x0 size.
        AdSize adSize = adManagerAdView.getAdSize();
        return adSize != null ? new POBAdSize(adSize.getWidth(), adSize.getHeight()) : null;
    }

    /**
     * Converts GAM ad sizes to the SDK's, in the same order.
     *
     * @param adSizes the GAM ad sizes
     * @return the SDK's ad sizes, or null when none are given
     */
    @Nullable
    public static POBAdSize[] convertToPOBAdSizes(@Nullable AdSize[] adSizes) {
        // A null array and an empty array both give null, never an empty array, so callers check
        // for null only.
        if (adSizes == null || adSizes.length == 0) {
            return null;
        }
        POBAdSize[] pobAdSizes = new POBAdSize[adSizes.length];
        for (int i = 0; i < adSizes.length; i++) {
            // Index i maps to index i; for example, AdSize.BANNER becomes POBAdSize 320x50 at the
            // same position.
            pobAdSizes[i] = new POBAdSize(adSizes[i].getWidth(), adSizes[i].getHeight());
        }
        return pobAdSizes;
    }
}
