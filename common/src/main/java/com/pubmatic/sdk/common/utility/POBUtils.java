/*
 * Static helpers shared across the SDK: thread checks, dispatch to the main looper or the
 * background executor, parsing of WIDTHxHEIGHT strings, screen size, orientation and tablet
 * checks, and a log line for bid results. The class holds no state and cannot be instantiated.
 */
package com.pubmatic.sdk.common.utility;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.log.POBLog;

/**
 * Helpers shared by the SDK's parts.
 */
public class POBUtils {

    private static final String TAG = "POBUtils";

    private POBUtils() {
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Logs, without failing, a call made off the main thread.
     */
    public static void assertMainThread(@NonNull String method) {
        // Compares loopers, so a call from any other thread is only logged and then carries on.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            POBLog.error(TAG, "%s must be called on the main thread.", method);
        }
    }

    public static void runOnMainThread(@NonNull Runnable runnable) {
        // A new Handler is made per call. The runnable runs on a later turn of the main loop, even
        // when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * Runs the work, such as the network handler's, on the SDK's background executor.
     */
    public static void runOnBackgroundThread(@NonNull Runnable runnable) {
        Background.getExecutor().execute(runnable);
    }

    /**
     * Reads a size written as "WIDTHxHEIGHT"; null when it isn't one.
     */
    @Nullable
    public static POBAdSize getOWAdSize(@Nullable String size) {
        if (size != null) {
            // Lower-casing lets an upper-case X separate too; for example, " 320X50 " gives 320 by
            // 50. "320x50x1" splits into three parts and "320x" into one, so both give null.
            String[] parts = size.trim().toLowerCase().split("x");
            if (parts.length == 2) {
                try {
                    // A part that is not an integer, such as "ax50", lands in the catch, and the
                    // method returns null.
                    return new POBAdSize(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()));
                } catch (NumberFormatException e) {
                    POBLog.warn(TAG, "Invalid ad size %s", size);
                }
            }
        }
        return null;
    }

    /**
     * The screen's size in dp, the size of a full-screen ad.
     */
    @NonNull
    public static POBAdSize getInterstitialAdSize(@NonNull Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Pixels are divided by density and rounded; for example, 1080 by 2400 pixels at density
        // 2.75 gives 393 by 873 dp.
        return new POBAdSize(Math.round(metrics.widthPixels / metrics.density),
                Math.round(metrics.heightPixels / metrics.density));
    }

    public static int getDeviceOrientation(@NonNull Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static boolean isTablet(@NonNull Context context) {
        // Masks the size bits of screenLayout; large and xlarge layouts count as tablets, small
        // and normal do not.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void logBidWinningStatus(boolean hasWon, @Nullable String partnerName) {
        POBLog.info(TAG, "Bid of %s %s.", partnerName, hasWon ? "won" : "lost");
    }
}
