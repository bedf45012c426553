/*
 * Callbacks a banner renderer fires: a rendered view with its descriptor or a failure, then
 * refresh, tracker, click, interaction and app-leaving events.
 */
package com.pubmatic.sdk.common.base;

import android.view.View;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.common.POBError;

/**
 * Receives the events of a banner renderer.
 */
public interface POBAdRendererListener {

    void onAdRender(@NonNull View view, @NonNull POBAdDescriptor descriptor);

    void onAdRenderingFailed(@NonNull POBError error);

    void onAdReadyToRefresh(int refreshInterval);

    void onReadyToExecuteTrackers();

    void onRenderAdClick();

    void onAdInteractionStarted();

    void onAdInteractionStopped();

    void onLeavingApplication();
}
