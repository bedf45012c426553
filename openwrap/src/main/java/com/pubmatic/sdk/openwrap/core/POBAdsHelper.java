/*
 * Static helpers shared by the ad formats. They check the inputs an ad needs, pick the first
 * impression of a request, give full-screen formats a response that does not refresh, count
 * impressions per format for the life of the process, and read the install-status signal from the
 * package manager. The impression counter is the only shared state, and the class lock guards it.
 */
package com.pubmatic.sdk.openwrap.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdFormat;
import com.pubmatic.sdk.common.models.POBAdResponse;
import com.pubmatic.sdk.common.utility.POBUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * Helpers of the ad formats: input checks, the impression, the response and the request signals.
 */
public class POBAdsHelper {

    /**
     * Keyed by format; a format that was never recorded is absent and reads as 0.
     */
    private static final Map<POBAdFormat, Integer> impressionDepth = new EnumMap<>(POBAdFormat.class);

    private POBAdsHelper() {
    }

    public static boolean validate(@Nullable Context context, @Nullable String publisherId, @Nullable String adUnitId) {
        // False when the context is null or when either id is null or empty.
        return context != null && !POBUtils.isNullOrEmpty(publisherId) && !POBUtils.isNullOrEmpty(adUnitId);
    }

    @Nullable
    public static POBImpression getImpression(@Nullable POBRequest request) {
        // Only the first impression is used; a null request or an empty impression array gives
        // null.
        return request == null || request.getImpressions().length == 0 ? null : request.getImpressions()[0];
    }

    /**
     * A full-screen ad does not refresh, whatever its bids say.
     */
    @Nullable
    public static POBAdResponse<POBBid> updateResponseUsingAdFormatType(@Nullable POBAdResponse<POBBid> response,
                                                                        @NonNull POBAdFormat format) {
        if (response == null || format == POBAdFormat.BANNER || format == POBAdFormat.NATIVE) {
            return response;
        }
        // Any format other than banner and native gets a response rebuilt from this one with a
        // refresh interval of 0.
        return new POBAdResponse.Builder<>(response).setRefreshInterval(0).build();
    }

    /**
     * Counts an impression of the format in this session; requests send the count.
     */
    public static synchronized void recordImpressionDepth(@NonNull Context context, @NonNull POBAdFormat format) {
        // Runs under the class lock, which getImpressionDepth takes again reentrantly; the first
        // record of a format stores 1.
        impressionDepth.put(format, getImpressionDepth(format) + 1);
    }

    public static synchronized int getImpressionDepth(@NonNull POBAdFormat format) {
        Integer depth = impressionDepth.get(format);
        return depth == null ? 0 : depth;
    }

    /**
     * Marks the impression with the app's install status: 1 as first installed, 2 once updated.
     */
    public static void updateAppInstallStatusSignals(@NonNull Context context, @NonNull POBImpression impression) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Equal first-install and last-update times mean no update has happened since install.
            impression.setAppInstallStatus(info.firstInstallTime == info.lastUpdateTime ? 1 : 2);
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package leaves the status unknown, as null.
            impression.setAppInstallStatus(null);
        }
    }
}
