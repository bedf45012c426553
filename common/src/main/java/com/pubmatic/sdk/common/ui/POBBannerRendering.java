/*
 * Contract for a banner renderer: it takes an ad descriptor, reports render events to the listener
 * set here, and lets the ad's expiry be invalidated and the renderer destroyed.
 */
package com.pubmatic.sdk.common.ui;

import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRendererListener;

/**
 * Renders a banner ad into a view and reports to its {@link POBAdRendererListener}.
 */
public interface POBBannerRendering {

    void renderAd(POBAdDescriptor adDescriptor);

    void setAdRendererListener(POBAdRendererListener listener);

    void invalidateExpiration();

    void destroy();
}
