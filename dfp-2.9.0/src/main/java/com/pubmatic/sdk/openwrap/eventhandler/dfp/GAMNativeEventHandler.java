package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.utility.POBTimeoutHandler;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.banner.POBBannerEvent;
import com.pubmatic.sdk.openwrap.banner.POBBannerEventListener;
import com.pubmatic.sdk.openwrap.core.POBBid;

import java.util.Map;

/**
 * GAMNativeEventHandler is a custom event supports GAM Native and banner combo ad.
 */

public class GAMNativeEventHandler extends POBBannerEvent implements AppEventListener, OnAdManagerAdViewLoadedListener,
        NativeAd.OnNativeAdLoadedListener, NativeCustomFormatAd.OnCustomFormatAdLoadedListener {

    /**
     * Interface to modify Ad manager ad request.
     */
    public interface GAMConfigListener {
        /**
         * Modify ad manager ad request.
         *
         * @param builder {@link AdManagerAdRequest.Builder} object which needs to be populated for DFP network.
         * @param bid bid reference.
         */
        void configure(@NonNull AdManagerAdRequest.Builder builder, @Nullable POBBid bid);
    }

    /**
     * Native ad callback needs to be configured to perform ad related operations.
     */
    public abstract static class NativeAdListener {

        /**
         * A AdManager ad request successfully requesting a NativeAd to render.
         *
         * @param nativeAd {@link NativeAd} object that is ready for rendering.
         */
        public abstract void onAdReceived(@NonNull NativeAd nativeAd);

        /**
         * Notify the start of native full screen overlay modal.
         *
         * @param nativeAd {@link NativeAd} whose full screen overlay modal has been opened.
         */
        public void onAdOpened(@NonNull NativeAd nativeAd) {}

        /**
         * Notify the closing of native full screen overlay modal.
         *
         * @param nativeAd {@link NativeAd} whose full screen overlay modal was closed.
         */
        public void onAdClosed(@NonNull NativeAd nativeAd) {}

        /**
         * Notify the native ad impression was recorded.
         * @param nativeAd {@link NativeAd} for which impression was recorded.
         */
        public void onAdImpression(@NonNull NativeAd nativeAd) {}

        /**
         * Notify about the native ad click.
         * @param nativeAd {@link NativeAd} that was clicked.
         */
        public void onAdClicked(@NonNull NativeAd nativeAd) {}
    }

    /**
     * NativeCustomFormatAd callback needs to be configured to perform ad related operations.
     */
    public abstract static class NativeCustomFormatAdListener {

        /**
         * A AdManager ad request successfully requesting a NativeCustomFormatAd to render.
         *
         * @param nativeCustomFormatAd {@link NativeCustomFormatAd} object that is ready for rendering.
         */
        public abstract void onAdReceived(@NonNull NativeCustomFormatAd nativeCustomFormatAd);

        /**
         * Notify the start of native custom format full screen overlay modal.
         * @param nativeCustomFormatAd {@link NativeCustomFormatAd} whose full screen overlay modal has been opened.
         */
        public void onAdOpened(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {}

        /**
         * Notify the closing of native custom format full screen overlay modal.
         * @param nativeCustomFormatAd {@link NativeCustomFormatAd} whose full screen overlay modal was closed.
         */
        public void onAdClosed(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {}

        /**
         * Notify the custom format native ad impression was recorded.
         * @param nativeCustomFormatAd {@link NativeCustomFormatAd} for which impression was recorded.
         */
        public void onAdImpression(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {}

        /**
         * Notify about the custom format native ad click.
         * @param nativeCustomFormatAd {@link NativeCustomFormatAd} that was clicked.
         */
        public void onAdClicked(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {}
    }

    @NonNull
    private final AdSize[] adSizes;

    @NonNull
    private final String adUnitId;

    @NonNull
    private final Context context;

    @Nullable
    private AdManagerAdView adManagerView;

    @Nullable
    private NativeAd nativeAd;

    @Nullable
    private NativeCustomFormatAd customFormatAd;

    @Nullable
    private NativeAdListener nativeAdListener;

    @Nullable
    private String templateId;

    @Nullable
    private NativeCustomFormatAdListener customFormatAdListener;

    @Nullable
    private NativeCustomFormatAd.OnCustomClickListener customClickListener;

    @Nullable
    private GAMAppEventListener appEventListener;

    @Nullable
    private POBBannerEventListener bannerEventListener;

    @Nullable
    private NativeAdOptions nativeAdOptions;

    @Nullable
    private AdManagerAdViewOptions adManagerViewOptions;

    /**
     * Set once a partner win or server win has been reported for the current request. It is reset
     * just before each load, so only one of the two is reported per request.
     */
    private boolean winReported;

    /**
     * True only when bid targeting was sent with the request, meaning a "pubmaticdm" app event may
     * follow the banner load.
     */
    private boolean waitingForAppEvent;

    @Nullable
    private POBTimeoutHandler timeoutHandler;

    /**
     * Reference of the {@link GAMConfigListener} which will be invoked before making the
     * AdManagerAdRequest.
     */
    @Nullable
    private GAMConfigListener configListener;

    static {
        POBLog.debug("GAMNativeEventHandler", "%s version is %s", GAMNativeEventHandler.class.getSimpleName(), "2.9.0");
    }

    /**
     * @param context   - Context used for loading AdManagerAdView.
     * @param adUnitId  - GAM Ad unit id.
     * @param adSizes   - The AdSizes to allow for this banner ad.
     */
    public GAMNativeEventHandler(@NonNull Context context,
                                 @NonNull String adUnitId,
                                 @NonNull AdSize... adSizes) {
        this.adUnitId = adUnitId;
        this.context = context;
        this.adSizes = adSizes;
    }

    /**
     * Enable native banner combo ad on DFP, using {@link NativeAdOptions} object you can configure NativeAd object.
     * And setting this we can request native banner combo ad.
     *
     * @param nativeAdListener Listener for receiving native ad callbacks.
     */
    public void configureNativeAd(@Nullable NativeAdListener nativeAdListener) {
        this.nativeAdListener = nativeAdListener;
    }

    /**
     * Enable the certain native custom format banner combo ad on GAM. Using {@link NativeCustomFormatAdListener} and
     * {@link NativeCustomFormatAd.OnCustomClickListener} object you can receive callbacks for their respective callbacks.
     *
     * @param templateId custom format template id.
     * @param nativeCustomFormatAdListener Listener to receive certain native custom format banner combo ad specific callbacks.
     * @param customClickListener handle click related callbacks
     */
    public void configureNativeCustomFormatAd(@Nullable String templateId,
                                              @Nullable NativeCustomFormatAdListener nativeCustomFormatAdListener,
                                              @Nullable NativeCustomFormatAd.OnCustomClickListener customClickListener) {
        this.templateId = templateId;
        customFormatAdListener = nativeCustomFormatAdListener;
        this.customClickListener = customClickListener;
    }

    /**
     * An object used to set various ad manager ad view options.
     * @param adManagerViewOptions The {@link AdManagerAdViewOptions} to be set.
     */
    public void setAdManagerOptions(@Nullable AdManagerAdViewOptions adManagerViewOptions) {
        this.adManagerViewOptions = adManagerViewOptions;
    }

    /**
     * An object used to set various native ad options.
     * @param nativeAdOptions The {@link NativeAdOptions} to be set.
     */
    public void setNativeAdOptions(@Nullable NativeAdOptions nativeAdOptions) {
        this.nativeAdOptions = nativeAdOptions;
    }

    /**
     * Sets the reference of the {@link GAMConfigListener} which will be invoked before sending the AdManagerAdRequest for the POBBannerView.
     *
     * @param configListener The GAMConfigListener for interacting with publisher.
     */
    public void setConfigListener(@Nullable GAMConfigListener configListener) {
        this.configListener = configListener;
    }

    /**
     * Sets the GAMAppEventListener which OpenWrap SDK implementation can listen to for app events.
     * @param appEventListener The GAMAppEventListener to be set.
     */
    public void setAppEventListener(@Nullable GAMAppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    //Methods needs to be implemented from abstract class
    /**
     * Set the banner listener implemented by the OpenWrap SDK to send relevant callback events.
     *
     * @param bannerEventListener POBBannerEventListener reference for notifying 3rd party events.
     */
    @Override
    public void setEventListener(@NonNull POBBannerEventListener bannerEventListener) {
        this.bannerEventListener = bannerEventListener;
    }

    /**
     * Returns the currently served ad size.
     *
     * @return POBAdSize of the currently served ad.
     */
    @Nullable
    @Override
    public POBAdSize getAdSize() {
        if (adManagerView != null) {
            return GAMUtils.getPOBAdSize(adManagerView);
        }
        return null;
    }

    /**
     * Sends the banner ad size array provided by the partner SDK network to be considered while bidding.
     *
     * @return requested banner ad sizes.
     */
    @Nullable
    @Override
    public POBAdSize[] requestedAdSizes() {
        return GAMUtils.convertToPOBAdSizes(adSizes);
    }

    /**
     * Get server view on which ad will be served.
     *
     * @return native banner combo view.
     */
    @Nullable
    @Override
    public View getAdServerView() {
        return adManagerView;
    }

    /**
     * Requests ad from ad server with winning bid targeting params, that will load an ad on ad server SDK view.
     *
     * @param bid POBBid contains pricing and bid details, and it will set as a targeting params passed as CustomTargeting to ad server.
     */
    @Override
    public void requestAd(@Nullable POBBid bid) {
        // Without a listener nothing can be reported, so no request is made.
        if (bannerEventListener == null) {
            POBLog.warn("GAMNativeEventHandler", "Event listener is not available.");
            return;
        }
        if (context == null || POBUtils.isNullOrEmpty(adUnitId)) {
            bannerEventListener.onFailed(new POBError(1001, "Invalid handler input params, please provide valid context or adUnitId."));
            return;
        }
        // The flag is cleared, earlier ads are destroyed and a pending app event timeout is
        // cancelled before loading, so neither AdEventListener callbacks nor that timeout's server
        // win can be routed to this request from a previous one.
        waitingForAppEvent = false;
        destroyAds();
        cancelTimeout();
        POBLog.debug("GAMNativeEventHandler", "GAM Native+Banner Combo Ad unit :" + adUnitId);

        AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);
        // A native ad is only requested when a NativeAdListener is configured.
        if (nativeAdListener != null) {
            builder.forNativeAd(this);
        } else {
            POBLog.debug("GAMNativeEventHandler", "NativeAd is not configured.");
        }
        if (customFormatAdListener != null) {
            // A custom format ad needs both a listener and a non-empty template id. Otherwise it
            // is left out of the request.
            if (templateId != null && !templateId.isEmpty()) {
                builder.forCustomFormatAd(templateId, this, customClickListener);
            } else {
                POBLog.debug("GAMNativeEventHandler", "Unable to setup custom format ad as template id is not available");
            }
        } else {
            POBLog.debug("GAMNativeEventHandler", "NativeCustomFormatAd is not configured.");
        }
        if (nativeAdOptions != null) {
            builder.withNativeAdOptions(nativeAdOptions);
        } else {
            POBLog.debug("GAMNativeEventHandler", "No NativeAd options specified.");
        }
        if (adManagerViewOptions != null) {
            builder.withAdManagerAdViewOptions(adManagerViewOptions);
        } else {
            POBLog.debug("GAMNativeEventHandler", "No AdManagerAdView options specified.");
        }

        // The banner view is always requested, with the sizes given to the constructor.
        builder.forAdManagerAdView(this, adSizes);
        AdLoader adLoader = builder.withAdListener(new AdEventListener()).build();

        AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
        if (bid != null) {
            POBBidsProvider bidsProvider = bannerEventListener.getBidsProvider();
            if (bidsProvider != null) {
                Map<String, String> targetingMap = bidsProvider.getTargetingInfo();
                if (targetingMap != null && !targetingMap.isEmpty()) {
                    // Set only when non-empty targeting is sent. onAdManagerAdViewLoaded uses it
                    // to choose between waiting for an app event and reporting a server win at
                    // once.
                    waitingForAppEvent = true;
                    //iterate Targeting params of bid and add to ad server request
                    for (Map.Entry<String, String> stringEntry : targetingMap.entrySet()) {
                        requestBuilder.addCustomTargeting(stringEntry.getKey(), stringEntry.getValue());
                        POBLog.debug("GAMNativeEventHandler", "Targeting param [" + stringEntry.getKey() + "] = " + stringEntry.getValue());
                    }
                }
            }
        }
        // Runs after the bid targeting is added, so the publisher's configure sees a builder that
        // already holds it.
        if (configListener != null) {
            configListener.configure(requestBuilder, bid);
        }

        winReported = false;
        AdManagerAdRequest request = requestBuilder.build();
        POBLog.debug("GAMNativeEventHandler", "Targeting sent in ad server request: " + request.getCustomTargeting());
        adLoader.loadAd(request);
    }

    /**
     * Destroys ad serving process.
     */
    @Override
    public void destroy() {
        destroyAds();
        // Cancelling the timer stops a pending timeout from reporting a server win after destroy.
        cancelTimeout();
    }

    //Google's app event listener methods
    /**
     * Once third party SDK network is successful in loading the ad on view and app event is received,
     * it will notify OpenWrap SDK about the same via this callbacks.
     */
    @Override
    public void onAppEvent(@NonNull String name, @NonNull String info) {
        POBLog.info("GAMNativeEventHandler", "onAppEvent()");
        if (adManagerView != null) {
            POBLog.debug("GAMNativeEventHandler", "GAM Banner Ad size :" + adManagerView.getAdSize());
        }
        POBLog.debug("GAMNativeEventHandler", "GAM callback partner name: " + name + "bid id: " + info);
        //If OpenWrap SDK win
        if ("pubmaticdm".equals(name)) {
            if (!winReported) {
                winReported = true;
                if (bannerEventListener != null) {
                    cancelTimeout();
                    bannerEventListener.onOpenWrapPartnerWin(info);
                }
            } else {
                POBLog.debug("GAMNativeEventHandler", "App event is called unexpectedly");
            }
        }
        // Every app event is forwarded, including "pubmaticdm" and repeated events.
        if (appEventListener != null) {
            appEventListener.onAppEvent(name, info);
        }
    }

    //Callbacks notified on winners
    private void reportServerWin() {
        // Does nothing once any win has been reported for this request. Error 1009 is sent when no
        // banner view exists.
        if (!winReported) {
            winReported = true;
            if (bannerEventListener != null) {
                if (adManagerView != null) {
                    bannerEventListener.onAdServerWin(adManagerView);
                } else {
                    bannerEventListener.onFailed(new POBError(1009, "Ad Server view is not available"));
                }
            }
        }
    }

    //GAM API callbacks
    @Override
    public void onAdManagerAdViewLoaded(@NonNull AdManagerAdView adView) {
        // When bid targeting was sent, a 400 ms wait starts and the view listens for app events;
        // if the timer runs out, a server win is reported. Without targeting, the server win is
        // reported at once.
        POBLog.info("GAMNativeEventHandler", "onAdManagerAdViewLoaded");
        adManagerView = adView;
        //do not start wait timer, if no app event expected
        if (waitingForAppEvent) {
            startTimeout();
            adManagerView.setAppEventListener(this);
        } else {
            //Report server win if app event not there
            reportServerWin();
        }
    }

    @Override
    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        Log.d("GAMNativeEventHandler", "onNativeAdLoaded : " + nativeAd);
        this.nativeAd = nativeAd;
        // A native or custom format load reports execution complete instead of a win. The OpenWrap
        // listener is notified before the publisher listener.
        notifyExecutionComplete();
        if (this.nativeAdListener != null) {
            this.nativeAdListener.onAdReceived(nativeAd);
        }
    }

    @Override
    public void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {
        Log.d("GAMNativeEventHandler", "onCustomFormatAdLoaded : " + nativeCustomFormatAd);
        this.customFormatAd = nativeCustomFormatAd;
        notifyExecutionComplete();
        if (this.customFormatAdListener != null) {
            this.customFormatAdListener.onAdReceived(nativeCustomFormatAd);
        }
    }

    private class AdEventListener extends AdListener {

        /**
         * Routes each event to one receiver, in this order: native ad, then custom format ad, then
         * banner. Each needs both its ad and its listener to be present.
         */
        @Override
        public void onAdClosed() {
            if (nativeAd != null && nativeAdListener != null) {
                nativeAdListener.onAdClosed(nativeAd);
            } else if (customFormatAd != null && customFormatAdListener != null) {
                customFormatAdListener.onAdClosed(customFormatAd);
            } else if (adManagerView != null && bannerEventListener != null) {
                bannerEventListener.onAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            POBLog.info("GAMNativeEventHandler", "onAdFailedToLoad()");
            notifyFailed(GAMUtils.convertToPOBError(error));
        }

        @Override
        public void onAdOpened() {
            if (nativeAd != null && nativeAdListener != null) {
                nativeAdListener.onAdOpened(nativeAd);
            } else if (customFormatAd != null && customFormatAdListener != null) {
                customFormatAdListener.onAdOpened(customFormatAd);
            } else if (adManagerView != null && bannerEventListener != null) {
                bannerEventListener.onAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            if (nativeAd != null && nativeAdListener != null) {
                nativeAdListener.onAdClicked(nativeAd);
            } else if (customFormatAd != null && customFormatAdListener != null) {
                customFormatAdListener.onAdClicked(customFormatAd);
            } else if (adManagerView != null && bannerEventListener != null) {
                bannerEventListener.onAdClick();
            }
        }

        @Override
        public void onAdImpression() {
            POBLog.info("GAMNativeEventHandler", "GAM ad recorded the impression");
            if (nativeAd != null && nativeAdListener != null) {
                nativeAdListener.onAdImpression(nativeAd);
            } else if (customFormatAd != null && customFormatAdListener != null) {
                customFormatAdListener.onAdImpression(customFormatAd);
            } else if (bannerEventListener != null) {
                // An impression falls back to the banner listener even when no banner view has
                // loaded.
                bannerEventListener.onAdServerImpressionRecorded();
            }
        }
    }

    /**
     * Destroys and clears all three ad kinds, so getAdSize() and getAdServerView() return null
     * afterwards.
     */
    private void destroyAds() {
        if (adManagerView != null) {
            adManagerView.destroy();
            adManagerView = null;
        }
        if (customFormatAd != null) {
            customFormatAd.destroy();
            customFormatAd = null;
        }
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }
    }

    private void notifyFailed(@NonNull POBError pobError) {
        if (bannerEventListener != null) {
            bannerEventListener.onFailed(pobError);
        }
    }

    private void notifyExecutionComplete() {
        if (bannerEventListener != null) {
            bannerEventListener.onAdExecutionComplete();
        }
    }

    private void startTimeout() {
        //We have requested app event, so start timeout which will ensure onAppEvent is invoked.
        // If AppEvent callback does not happen with in grace period, then we will report ServerWin
        POBLog.info("GAMNativeEventHandler", "Waiting GAM onAppEvent notification.");
        // Cancels any earlier timer, so at most one is pending.
        cancelTimeout();
        timeoutHandler = new POBTimeoutHandler(new POBTimeoutHandler.POBTimeoutHandlerListener() {
            @Override
            public void onTimeout() {
                reportServerWin();
            }
        });
        // If a "pubmaticdm" app event arrives within 400 ms, onAppEvent cancels this timer. If the
        // timer fires first, a server win is reported, and a later partner event only logs.
        timeoutHandler.start(400L);
    }

    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.cancel();
        }
        // Clearing the reference makes repeated cancel calls harmless.
        timeoutHandler = null;
    }
}
