/*
 * Callbacks a full-screen renderer sends back: a render with its descriptor, a render failure with
 * its error, clicks, and the start and end of user interaction. The full-screen and rewarded
 * listeners extend it, so these reach both.
 */
package com.pubmatic.sdk.common.ui;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;

/**
 * Receives the events of a full-screen renderer.
 */
public interface POBInterstitialRendererListener {

    void onAdRender(@NonNull POBAdDescriptor descriptor);

    void onAdRenderingFailed(@NonNull POBError error);

    void onAdClicked();

    void onAdInteractionStarted();

    void onAdInteractionStopped();

    /**
     * Called when the partner's trackers may be fired; nothing to do by default.
     */
    default void onReadyToExecuteTrackers() {
    }
}
