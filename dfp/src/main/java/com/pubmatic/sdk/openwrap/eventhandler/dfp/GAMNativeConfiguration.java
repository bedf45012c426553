/*
 * App-facing settings of a GAM native request. The GAMAdTypes passed in choose between GAM's
 * native ad and the custom formats added by id, each with an optional click listener. The config
 * listener sets values on the request builder, and the loader options pass through to GAM. When an
 * ad wins, one of the two renderer listeners turns the GAM ad object into the view that the app
 * shows.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

/**
 * The app's settings of a GAM native ad request.
 */
public interface GAMNativeConfiguration {

    /**
     * The kinds of GAM native ads to request.
     */
    enum GAMAdTypes {
        /** GAM's native ad. */
        NativeAd,
        /** GAM's custom format ads added through {@link #addNativeCustomFormatAd}. */
        NativeCustomFormatAd
    }

    /**
     * Gives the app's view of a GAM native ad that won.
     */
    interface NativeAdRendererListener {
        /**
         * May return null; it receives GAM's native ad object when that kind of ad is loaded.
         */
        @Nullable
        View prepareAdViewForRendering(@NonNull NativeAd nativeAd);
    }

    /**
     * Gives the app's view of a GAM custom format ad that won.
     */
    interface NativeCustomFormatAdRendererListener {
        /**
         * Called with the loaded custom format ad; the tests keep this instance to check tracking
         * on it.
         */
        @Nullable
        View prepareAdViewForRendering(@NonNull NativeCustomFormatAd nativeCustomFormatAd);
    }

    /**
     * @param nativeAdOptions options passed to GAM's ad loader
     */
    void setNativeAdOptions(@Nullable NativeAdOptions nativeAdOptions);

    /**
     * @param configListener listener that sets the app's values on the GAM request
     */
    void setConfigListener(@Nullable GAMConfigListener configListener);

    /**
     * @param nativeAdRendererListener gives the view of a GAM native ad
     */
    void setNativeAdRendererListener(@Nullable NativeAdRendererListener nativeAdRendererListener);

    /**
     * @param customFormatAdRendererListener gives the view of a GAM custom format ad
     */
    void setNativeCustomFormatAdRendererListener(@Nullable NativeCustomFormatAdRendererListener customFormatAdRendererListener);

    /**
     * Adds a custom format ad to request.
     *
     * @param formatId              the custom format's id
     * @param onCustomClickListener listener of clicks on the custom format ad
     */
    void addNativeCustomFormatAd(@NonNull String formatId, @Nullable NativeCustomFormatAd.OnCustomClickListener onCustomClickListener);
}
