/*
 * Wraps a FAN AdView so the OpenWrap SDK can render a banner bid. The constructor builds the view
 * and a load-config builder that names this object as its listener, and renderAd puts the bid's
 * renderable content into that builder and starts the load. The com.facebook.ads callbacks are
 * then turned into POBAdRendererListener events. The listener has to be set before the load
 * finishes, or success, failure and click events are dropped.
 */
package com.pubmatic.sdk.fanbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.base.POBAdRendererListener;
import com.pubmatic.sdk.common.ui.POBBannerRendering;

/**
 * This class provides specific implementation of POBBannerRendering
 */
public class POBFANBannerRenderer implements POBBannerRendering, AdListener {

    @NonNull
    private AdView adView;
    @Nullable
    private POBAdRendererListener rendererListener;
    @NonNull
    private AdView.AdViewLoadConfigBuilder loadConfigBuilder;
    @Nullable
    private POBAdDescriptor adDescriptor;

    public POBFANBannerRenderer(
            @NonNull Context context, @NonNull String placementID,
            @NonNull com.facebook.ads.AdSize adSize) {
        adView = new AdView(context, placementID, adSize);
        // The builder is created once and reused, so each renderAd call writes its bid over the
        // previous one on the same builder.
        loadConfigBuilder = adView.buildLoadAdConfig().withAdListener(this);
    }

    @Override
    public void renderAd(@NonNull POBAdDescriptor adDescriptor) {
        // Kept so that onAdLoaded can hand the descriptor and its refresh interval back to the
        // listener.
        this.adDescriptor = adDescriptor;
        loadConfigBuilder.withBid(adDescriptor.getRenderableContent());
        adView.loadAd(loadConfigBuilder.build());
    }

    @Override
    public void setAdRendererListener(POBAdRendererListener listener) {
        this.rendererListener = listener;
    }

    public void prepareToDetach() {
        // Nothing to prepare before the view is detached.
    }

    @Override
    public void invalidateExpiration() {
        // Not supported by this renderer.
    }

    @Override
    public void destroy() {
        // Clearing the descriptor and listener afterwards means a load callback that arrives after
        // destroy reaches nothing.
        adView.destroy();
        adDescriptor = null;
        rendererListener = null;
    }

    @Override
    public void onError(
            Ad ad,
            AdError adError) {
        // Any AdError other than the three matched below keeps code 1009. Every branch keeps the
        // FAN error message, so only the code changes.
        POBError pobError = new POBError(1009, adError.getErrorMessage());
        if (adError == AdError.NETWORK_ERROR) {
            pobError = new POBError(1003, adError.getErrorMessage());
        } else if (adError == AdError.NO_FILL) {
            pobError = new POBError(1002, adError.getErrorMessage());
        } else if (adError == AdError.SERVER_ERROR) {
            pobError = new POBError(1004, adError.getErrorMessage());
        }

        if (rendererListener != null) {
            rendererListener.onAdRenderingFailed(pobError);
        }
    }

    @Override
    public void onAdLoaded(
            Ad ad) {
        // Both must be set, so a load that finishes after destroy, or without a prior renderAd, is
        // ignored.
        if (rendererListener != null && adDescriptor != null) {
            // The view is handed over first, then the refresh interval is scheduled, and trackers
            // fire only after the view has been reported as rendered.
            rendererListener.onAdRender(adView, adDescriptor);
            rendererListener.onAdReadyToRefresh(adDescriptor.getRefreshInterval());
            rendererListener.onReadyToExecuteTrackers();
        }
    }

    @Override
    public void onAdClicked(
            Ad ad) {
        if (rendererListener != null) {
            rendererListener.onRenderAdClick();
        }
    }

    @Override
    public void onLoggingImpression(
            Ad ad) {
        // Impression logging is not handled by this renderer.
    }
}
