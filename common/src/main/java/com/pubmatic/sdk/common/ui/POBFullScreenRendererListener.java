/*
 * Adds the events of an ad the SDK draws itself to the interstitial callbacks: unload, leaving the
 * app, expiry, impression and a lost render process.
 */
package com.pubmatic.sdk.common.ui;

/**
 * Receives the events of a full-screen ad that the SDK renders itself.
 */
public interface POBFullScreenRendererListener extends POBInterstitialRendererListener {

    void onAdUnload();

    void onLeavingApplication();

    void onAdExpired();

    void onAdImpression();

    void onRenderProcessGone();
}
