/*
 * Contract for a rewarded renderer: renderAd prepares the ad, show displays it, and its events,
 * the reward among them, go to the rewarded listener.
 */
package com.pubmatic.sdk.common.ui;

import com.pubmatic.sdk.common.base.POBAdDescriptor;

/**
 * Renders a rewarded ad and shows it when asked.
 */
public interface POBRewardedAdRendering {

    void renderAd(POBAdDescriptor adDescriptor);

    void setAdRendererListener(POBRewardedAdRendererListener listener);

    void show();

    void destroy();
}
