/*
 * Contract for a full-screen renderer: renderAd prepares the ad from its descriptor and show
 * displays it in the given orientation. Render events and video events go to the two listeners set
 * here.
 */
package com.pubmatic.sdk.common.ui;

import com.pubmatic.sdk.common.base.POBAdDescriptor;

/**
 * Renders a full-screen ad and shows it when asked.
 */
public interface POBInterstitialRendering {

    void renderAd(POBAdDescriptor adDescriptor);

    void setAdRendererListener(POBInterstitialRendererListener listener);

    void setVideoAdEventListener(POBVideoAdEventListener listener);

    void show(int orientation);

    void destroy();
}
