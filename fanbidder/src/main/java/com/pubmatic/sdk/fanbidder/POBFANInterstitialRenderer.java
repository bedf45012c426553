/*
 * Wraps a FAN InterstitialAd for the OpenWrap SDK. renderAd loads the bid's content through a
 * load-config builder made in the constructor, and load success or failure is reported through
 * POBInterstitialRendererListener. show displays the ad only once the library reports it as
 * loaded. Display and dismissal become interaction start and stop events, and clicks are
 * forwarded. The listener must be set before loading, because each callback checks it and drops
 * the event when it is null.
 */
package com.pubmatic.sdk.fanbidder;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBAdDescriptor;
import com.pubmatic.sdk.common.ui.POBInterstitialRendererListener;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.ui.POBVideoAdEventListener;

/**
 * This class provides specific implementation of POBInterstitialRendering
 */
public class POBFANInterstitialRenderer implements POBInterstitialRendering,
        InterstitialAdListener {

    @NonNull
    private InterstitialAd interstitialAd;
    @Nullable
    private POBInterstitialRendererListener rendererListener;
    @NonNull
    private Ad.LoadConfigBuilder loadConfigBuilder;
    @Nullable
    private POBAdDescriptor adDescriptor;

    /**
     * Constructor to initialize POBFANInterstitialRenderer
     *
     * @param context     The context
     * @param placementId PLacment Id to load an ad
     */
    public POBFANInterstitialRenderer(@NonNull Context context, @NonNull String placementId) {
        interstitialAd = new InterstitialAd(context, placementId);
        loadConfigBuilder = interstitialAd.buildLoadAdConfig().withAdListener(this);
    }

    /**
     * Every failure path, from load errors to an early show, reports through this single null
     * check.
     */
    private void sendRenderingFailed(@NonNull POBError error) {
        if (rendererListener != null) {
            rendererListener.onAdRenderingFailed(error);
        }
    }

    @Override
    public void renderAd(POBAdDescriptor adDescriptor) {
        this.adDescriptor = adDescriptor;

        // The cast relies on the interstitial's builder producing an InterstitialLoadAdConfig,
        // which is the type InterstitialAd.loadAd takes.
        InterstitialAd.InterstitialLoadAdConfig loadAdConfig = (InterstitialAd.InterstitialLoadAdConfig)
                loadConfigBuilder.withBid(adDescriptor.getRenderableContent()).build();
        interstitialAd.loadAd(loadAdConfig);
    }

    @Override
    public void setAdRendererListener(POBInterstitialRendererListener listener) {
        this.rendererListener = listener;
    }

    @Override
    public void setVideoAdEventListener(POBVideoAdEventListener listener) {
        // Video events are not used by this renderer.
    }

    @Override
    public void show(int orientation) {
        // Calling show before onAdLoaded, or after a failed load, sends error 2002 through the
        // listener instead of showing the ad.
        if (interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            sendRenderingFailed(new POBError(2002, "Can't show Interstitial. Ad is not ready."));
        }
    }

    @Override
    public void destroy() {
        interstitialAd.destroy();
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The fallback code here is 1006, whereas the banner renderer uses 1009. Network, no-fill
        // and server errors get the same codes as in the banner renderer.
        POBError pobError = new POBError(1006, adError.getErrorMessage());
        if (adError == AdError.NETWORK_ERROR) {
            pobError = new POBError(1003, adError.getErrorMessage());
        } else if (adError == AdError.NO_FILL) {
            pobError = new POBError(1002, adError.getErrorMessage());
        } else if (adError == AdError.SERVER_ERROR) {
            pobError = new POBError(1004, adError.getErrorMessage());
        }
        sendRenderingFailed(pobError);
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (rendererListener != null) {
            // Only the stored descriptor is passed, with no view, because display happens later
            // through show.
            rendererListener.onAdRender(adDescriptor);
            rendererListener.onReadyToExecuteTrackers();
        }
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (rendererListener != null) {
            rendererListener.onAdClicked();
        }
    }

    @Override
    public void onLoggingImpression(Ad ad) {
        // Impression logging is not handled by this renderer.
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (rendererListener != null) {
            // Display and dismissal mark the start and the end of the user's interaction with the
            // ad.
            rendererListener.onAdInteractionStarted();
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        if (rendererListener != null) {
            rendererListener.onAdInteractionStopped();
        }
    }
}
