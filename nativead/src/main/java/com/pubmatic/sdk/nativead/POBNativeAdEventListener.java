/*
 * Callbacks for the ad server's native ad: opened, closed, clicked and impression.
 */
package com.pubmatic.sdk.nativead;

/**
 * Hears the events of the ad server's native ad.
 */
public interface POBNativeAdEventListener {

    void onNativeAdOpened();

    void onNativeAdClosed();

    void onNativeAdClicked();

    void onNativeAdImpression();
}
