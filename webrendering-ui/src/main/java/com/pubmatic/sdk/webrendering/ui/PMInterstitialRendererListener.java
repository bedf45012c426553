package com.pubmatic.sdk.webrendering.ui;

import android.support.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;

/**
 * PMInterstitialRendererListener will be triggered by rendering logic and can be used by the ad containing classes to
 * handle interstitial ad lifecycle events.
 */
public interface PMInterstitialRendererListener {

    /**
     * Triggered when ad is rendered successfully.
     *
     * @param adDescriptor Instance of {@link POBAdDescriptor} containing creative information and meta data.
     */
    void onAdRender(POBAdDescriptor adDescriptor);

    /**
     * Triggered when ad rendering fails.
     *
     * @param error Instance of {@link POBError} containing details of failure.
     */
    void onAdRenderingFailed(POBError error);

    /**
     * Triggered when ad view is unloaded.
     */
    void onAdUnload();

    /**
     * Triggered when ad view is clicked.
     *
     * @param url The clickthrough URL.
     */
    void onAdClicked(@Nullable String url);

    /**
     * Triggered when ad interaction is started.
     */
    void onAdInteractionStarted();

    /**
     * Triggered when ad interaction is finished.
     */
    void onAdInteractionStopped();

    /**
     * Triggered when application goes to the background after clickthrough.
     */
    void onLeavingApplication();

}
