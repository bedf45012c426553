/*
 * Runs one Google Ad Manager request that may return a banner view, a native ad or a custom-format
 * native ad, and tells a POBBannerEventListener whether the ad server or the OpenWrap bid won.
 * requestAd clears the previous ads and timer, registers this object for every configured format
 * on an AdLoader, adds the bid's targeting and loads. When a banner view loads with bid targeting,
 * the handler waits up to 400 ms for a "pubmaticdm" app event, and the `resolved` flag lets only
 * the first of the app event or the timeout decide the winner. Native loads go to their own
 * listeners, and the inner AdListener routes lifecycle events to native, custom-format or banner
 * listeners in that order. The configuration setters are read only inside requestAd, so they must
 * be called before it.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.content.Context;
import android.os.Trace;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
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
 * Implements the four GAM loader callbacks itself, so the one AdLoader built in requestAd delivers
 * every ad format back to this instance.
 */
public class GAMNativeBannerEventHandler extends POBBannerEvent implements AppEventListener, OnAdManagerAdViewLoadedListener, NativeAd.OnNativeAdLoadedListener, NativeCustomFormatAd.OnCustomFormatAdLoadedListener{
    @NonNull
    private final String adUnitId;

    /**
     * Kept as passed in; the same array sizes the banner slot in requestAd and is converted for
     * requestedAdSizes.
     */
    private final AdSize[] adSizes;
    private final Context context;
    /**
     * The custom-format ad is registered only when this is non-null and non-empty and a
     * custom-format listener is also set.
     */
    @Nullable
    private String templateId;
    @Nullable
    private NativeAdOptions nativeAdOptions;
    @Nullable
    private AdManagerAdViewOptions adManagerOptions;
    /**
     * requestAd does nothing without it, so setEventListener must come first.
     */
    @Nullable
    private POBBannerEventListener eventListener;
    @Nullable
    private GAMAppEventListener appEventListener;
    @Nullable
    private NativeAdListener nativeAdListener;
    @Nullable
    private NativeCustomFormatAdListener customFormatAdListener;
    @Nullable
    private NativeCustomFormatAd.OnCustomClickListener customClickListener;
    @Nullable
    private GAMConfigListener configListener;
    @Nullable
    private POBTimeoutHandler timeoutHandler;
    /**
     * Set when a banner loads. Its presence decides whether notifyAdServerWin reports a win or
     * error 1009, and it gates banner open, click and close forwarding.
     */
    @Nullable
    private AdManagerAdView adManagerAdView;
    @Nullable
    private NativeAd nativeAd;
    @Nullable
    private NativeCustomFormatAd customFormatAd;

    /**
     * True only when bid targeting was actually added to the current request; it decides whether a
     * loaded banner waits for an app event or is an immediate ad server win.
     */
    private boolean hasBidTargeting;
    /**
     * Makes the OpenWrap win and the ad server win mutually exclusive for one request. It is set
     * by whichever of onAppEvent or notifyAdServerWin runs first and reset in requestAd just
     * before loading.
     */
    private boolean resolved;

    static {
        POBLog.debug("GAMNativeBannerHandler", "%s version is %s",
                GAMNativeBannerEventHandler.class.getSimpleName(), "5.0.1");
    }

    /**
     * Constructor for GAMNativeBannerEventHandler
     *
     * @param context   Context instance
     * @param adUnitId  Ad Unit ID of GAM.
     * @param adSizes   Display banner ad sizes
     */
    public GAMNativeBannerEventHandler(@NonNull final Context context, @NonNull final String adUnitId, @NonNull final AdSize... adSizes) {
        this.adUnitId = adUnitId;
        this.context = context;
        this.adSizes = adSizes;
    }


    /**
     * Clears the field even when no timer exists, so a later null check shows that no timer is
     * pending.
     */
    private void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.cancel();
        }
        timeoutHandler = null;
    }

    /**
     * Each ad is nulled after being destroyed because the AdListener routing picks a target by
     * checking which of these fields are non-null; a stale native ad would capture banner events.
     */
    private void destroyAds() {
        if (adManagerAdView != null) {
            adManagerAdView.destroy();
            adManagerAdView = null;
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

    /**
     * Does nothing without an event listener, so load failures are dropped silently in that case.
     */
    private void notifyFailed(@NonNull POBError error) {
        if (eventListener != null) {
            eventListener.onFailed(error);
        }
    }

    /**
     * Runs only when a banner loaded with bid targeting. Example: the banner loads at 0 ms; an app
     * event at 250 ms wins for OpenWrap and cancels this timer, but if none arrives by 400 ms the
     * timeout reports an ad server win.
     */
    private void startTimeout() {
        // Set success if GAM not call onAppEvent in 400ms
        POBLog.info("GAMNativeBannerHandler", "Waiting GAM onAppEvent notification.");
        // Replaces any earlier timer so only one countdown can resolve the request.
        cancelTimeout();

        timeoutHandler = new POBTimeoutHandler(new POBTimeoutHandler.POBTimeoutHandlerListener() {
            @Override
            public void onTimeout() {
                notifyAdServerWin();
            }
        });
        timeoutHandler.start(400);
    }

    /**
     * Called from the timeout or directly on a banner load without targeting. The resolved check
     * makes a late timeout after an OpenWrap win a no-op.
     */
    private void notifyAdServerWin() {
        if (!resolved) {
            resolved = true;
            if (eventListener != null) {
                if (adManagerAdView != null) {
                    POBLog.info("GAMNativeBannerHandler", "Ad Server Won.");
                    eventListener.onAdServerWin(adManagerAdView);
                } else {
                    // Reached when resolution happens with no banner view held, so the listener
                    // gets a failure instead of a null view.
                    eventListener.onFailed(new POBError(1009, "Ad Server view is not available"));
                }
            }
        }
    }

    private void notifyExecutionComplete() {
        // Read once into a local so the null check and the call use the same reference.
        POBBannerEventListener listener = eventListener;
        if (listener != null) {
            listener.onAdExecutionComplete();
        }
    }

    /**
     * Configures GAM with native.
     *
     * @param listener NativeAdListener listener for events lifecycle of Native ad
     */
    public void configureNativeAd(@Nullable NativeAdListener listener) {
        // Setting a non-null listener is what makes requestAd ask GAM for native ads; null turns
        // the format off.
        this.nativeAdListener = listener;
    }

    /**
     * Configures GAM with custom format native.
     *
     * @param templateId    Identifier for custom format ad template configured in GAM server
     * @param formatListener      NativeCustomFormatAdListener listener for events lifecycle of custom format ad
     * @param customClickListener NativeCustomFormatAd.OnCustomClickListener listener for events lifecycle of custom format ad click events
     */
    public void configureNativeCustomFormatAd(@Nullable String templateId, @Nullable NativeCustomFormatAdListener formatListener, @Nullable NativeCustomFormatAd.OnCustomClickListener customClickListener) {
        // All three values are used together in requestAd; the format is requested only if both
        // templateId and formatListener are usable.
        this.templateId = templateId;
        this.customFormatAdListener = formatListener;
        this.customClickListener = customClickListener;
    }

    /**
     * AdManagerAdView options to be passed in AdLoader.Builder while forming request to GAM. Set this instance if any custom AdManagerAdView options need to passed in GAM request.
     * @param options Instance of AdManagerAdViewOptions which user needs to pass while requesting for GAM banner ads.
     */
    public void setAdManagerOptions(@Nullable AdManagerAdViewOptions options) {
        adManagerOptions = options;
    }

    /**
     * Native ad options to be passed in AdLoader.Builder while forming request to GAM. Set this instance if any custom NativeAdOptions need to passed in GAM request.
     * @param options Instance of NativeAdOptions which user needs to pass while requesting for GAM native ads.
     */
    public void setNativeAdOptions(@Nullable NativeAdOptions options) {
        nativeAdOptions = options;
    }

    /**
     * Provide Listener reference for setting additional parameters to the GAM ad request.
     *
     * @param listener GAMConfigListener instance
     */
    public void setConfigListener(@Nullable GAMConfigListener listener) {
        configListener = listener;
    }


    /*
        Set AppEventListener.
         */
    public void setAppEventListener(@Nullable GAMAppEventListener listener) {
        this.appEventListener = listener;
    }

    /*
    Set POBBannerEventListener.
     */
    @Override
    public void setEventListener(@NonNull POBBannerEventListener listener) {
        // requestAd also uses this listener's bids provider to get the targeting it sends.
        eventListener = listener;
    }

    // region POBEvent Implementation
    @Override
    @Nullable
    public POBAdSize getAdSize() {
        // Stays null until a banner view has loaded for the current request.
        return adManagerAdView != null ? GAMUtils.getPOBAdSize(adManagerAdView) : null;
    }

    /** Fetch the requested adSize.
     *
     * @return POBAdsize array
     */
    @Nullable
    @Override
    public POBAdSize[] requestedAdSizes() {
        return GAMUtils.convertToPOBAdSizes(adSizes);
    }

    @Override
    @Nullable
    public View getAdServerView() {
        // Returns null before a banner loads and after destroy.
        return adManagerAdView;
    }

    //loads GAM native and banner ad
    @Override
    public void requestAd(@Nullable POBBid bid) {
        if (eventListener == null) {
            Trace.endSection();
            POBLog.warn("GAMNativeBannerHandler", "Can not call load, Event listener is not available.");
            return;
        }

        // Fails with error 1001 before any cleanup, so ads from an earlier request remain held.
        if (context == null || POBUtils.isNullOrEmpty(adUnitId)) {
            eventListener.onFailed(new POBError(1001, "Invalid handler input params, please provide valid context or adUnitId."));
            return;
        }
        // State from the previous request is cleared before building, so its ads, targeting flag
        // and pending app event timeout cannot leak into this one.
        hasBidTargeting = false;
        destroyAds(); // clearing previous ad
        cancelTimeout();
        POBLog.debug("GAMNativeBannerHandler", "GAM Native+Banner Combo Ad unit :" + adUnitId);
        AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnitId);

        // Native ads are requested only when a native listener is configured; otherwise GAM cannot
        // return this format.
        if(nativeAdListener != null)
            adLoaderBuilder.forNativeAd(this);
        else
            POBLog.debug("GAMNativeBannerHandler", "NativeAd is not configured.");

        // A listener without a template id only logs, so no custom-format ad can be returned.
        if(customFormatAdListener != null) {
            if (templateId != null && !templateId.isEmpty()){
                adLoaderBuilder.forCustomFormatAd(templateId, this, customClickListener);
            }else{
                POBLog.debug("GAMNativeBannerHandler", "Unable to setup custom format ad as template id is not available");
            }
        }
        else
            POBLog.debug("GAMNativeBannerHandler", "NativeCustomFormatAd is not configured.");

        if (nativeAdOptions != null) {
            adLoaderBuilder.withNativeAdOptions(nativeAdOptions);
        } else {
            POBLog.debug("GAMNativeBannerHandler", "No NativeAd options specified.");
        }

        if (adManagerOptions != null) {
            adLoaderBuilder.withAdManagerAdViewOptions(adManagerOptions);
        } else {
            POBLog.debug("GAMNativeBannerHandler", "No AdManagerAdView options specified.");
        }
        // The banner format is registered on every request, whatever the native configuration, so
        // the loader may return a banner, a native or a custom-format ad.
        adLoaderBuilder.forAdManagerAdView(this, adSizes);
        // A new AdListener per request; it reads this handler's fields at event time, not values
        // captured now.
        AdLoader adLoader = adLoaderBuilder.withAdListener(new GAMBannerAdListener())
                .build();

        AdManagerAdRequest.Builder requestBuilder = new AdManagerAdRequest.Builder();
        if (configListener != null) {
            // The config hook runs first, so the publisher's request settings are in place before
            // the bid keys are added.
            configListener.configure(requestBuilder, bid);
        }
        POBBidsProvider bidsProvider;
        Map<String, String> targetingInfo;
        // Targeting is added only for a non-null bid whose provider returns a non-empty map.
        if (bid != null && (bidsProvider = eventListener.getBidsProvider()) != null && (targetingInfo = bidsProvider.getTargetingInfo()) != null && !targetingInfo.isEmpty()) {
            hasBidTargeting = true;
            for (Map.Entry<String, String> entry : targetingInfo.entrySet()) {
                requestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
                POBLog.debug("GAMNativeBannerHandler", "Targeting param [%s] = %s", entry.getKey(), entry.getValue());
            }
        }
        // Reset right before loading so that callbacks from this load can resolve it, while any
        // resolution of the previous request is discarded.
        resolved = false;
        // The section opened here is ended by an OpenWrap win, a native or custom-format load, or
        // a load failure.
        Trace.beginSection("POB DFP Request Ad Native Banner");
        AdRequest adRequest = requestBuilder.build();
        POBLog.debug("GAMNativeBannerHandler", "Targeting sent in ad server request: " + adRequest.getCustomTargeting());
        // Request for an ad from AdManager
        adLoader.loadAd(adRequest);
    }

    @Override
    public void destroy() {
        // Listeners and configuration are kept, so the handler can issue another requestAd after
        // this.
        destroyAds();
        cancelTimeout();
    }
    // endregion

    // region AppEventListener Implementation
    @Override
    public void onAppEvent(@NonNull String key, @NonNull String value) {
        POBLog.info("GAMNativeBannerHandler", "On app event received");
        // Logged only when a banner is held, because app events can arrive while none is set.
        if (adManagerAdView != null) {
            POBLog.debug("GAMNativeBannerHandler", "GAM Banner Ad size :" + adManagerAdView.getAdSize());
        }
        POBLog.debug("GAMNativeBannerHandler", "GAM callback partner name: " + key + "bid id: " + value);
        // Only the "pubmaticdm" key counts as an OpenWrap win, and its value goes on as the
        // winning bid id. Other keys are only forwarded, and a repeat after resolution only logs.
        if ("pubmaticdm".equals(key)) {
            if (!resolved) {
                resolved = true;
                // resolved is set before this check, so without an event listener the result is
                // claimed but nobody is told, and a later timeout stays silent.
                if (eventListener != null) {
                    cancelTimeout();
                    POBLog.info("GAMNativeBannerHandler", "OpenWrap Partner Won.");
                    Trace.endSection();
                    eventListener.onOpenWrapPartnerWin(value);
                }
            } else {
                POBLog.debug("GAMNativeBannerHandler", "App event is called unexpectedly");
            }
        }

        // Every app event reaches the publisher's listener, including the one that decided the
        // OpenWrap win.
        if (appEventListener != null) {
            appEventListener.onAppEvent(key, value);
        }
    }

    // endregion

    // region AdManagerAdViewLoadListener Implementation
    @Override
    public void onAdManagerAdViewLoaded(@NonNull AdManagerAdView view) {
        POBLog.info("GAMNativeBannerHandler", "onAdManagerAdViewLoaded");
        // Stored before any resolution so notifyAdServerWin has a view to hand over.
        adManagerAdView = view;
        // With targeting sent, the creative may still announce an OpenWrap win, so the timer
        // starts and this handler is attached to receive the app event.
        if (hasBidTargeting) {
            // start timeout for app event
            this.startTimeout();
            // The listener is attached after the timer starts; an app event then cancels that
            // running timer.
            view.setAppEventListener(this);
        } else {
            // In this case, notify the win of ad server.
            notifyAdServerWin();
        }
    }
    // endregion

    // region AdLoader load listeners
    @Override
    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        // A native load never touches resolved or the timer. It reports execution complete and
        // then hands the ad to the native listener.
        Trace.endSection();
        Trace.endSection();
        POBLog.debug("GAMNativeBannerHandler", "onNativeAdLoaded : " + nativeAd);
        // Kept so destroyAds can release it and the AdListener can route lifecycle events to it.
        this.nativeAd = nativeAd;
        notifyExecutionComplete();

        if(nativeAdListener != null) {
            nativeAdListener.onAdReceived(nativeAd);
        }
    }

    @Override
    public void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {
        Trace.endSection();
        Trace.endSection();
        POBLog.debug("GAMNativeBannerHandler", "onCustomFormatAdLoaded : " + nativeCustomFormatAd);
        this.customFormatAd = nativeCustomFormatAd;
        notifyExecutionComplete();

        if(customFormatAdListener != null) {
            customFormatAdListener.onAdReceived(nativeCustomFormatAd);
        }
    }

    // endregion

    // region AdListener

    private class GAMBannerAdListener extends AdListener {

        /**
         * Routing priority is native ad, then custom-format ad, then the banner listener. The
         * banner branch here needs no adManagerAdView, unlike the other events.
         */
        @Override
        public void onAdImpression() {
            POBLog.info("GAMNativeBannerHandler", "GAM ad recorded the impression");
            if(nativeAd != null && nativeAdListener != null)
                nativeAdListener.onAdImpression(nativeAd);
            else if(customFormatAd != null && customFormatAdListener != null)
                customFormatAdListener.onAdImpression(customFormatAd);
            else if(eventListener != null)
                eventListener.onAdServerImpressionRecorded();
        }

        /**
         * Each branch needs both the ad and its listener; a native ad with no native listener
         * falls through to the next check.
         */
        @Override
        public void onAdOpened() {
            if(nativeAd != null && nativeAdListener != null)
                nativeAdListener.onAdOpened(nativeAd);
            else if(customFormatAd != null && customFormatAdListener != null)
                customFormatAdListener.onAdOpened(customFormatAd);
            else if (adManagerAdView != null && eventListener != null)
                eventListener.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            if(nativeAd != null && nativeAdListener != null)
                nativeAdListener.onAdClicked(nativeAd);
            else if(customFormatAd != null && customFormatAdListener != null)
                customFormatAdListener.onAdClicked(customFormatAd);
            else if (adManagerAdView != null && eventListener != null)
                eventListener.onAdClick();
        }

        @Override
        public void onAdClosed() {
            if(nativeAd != null && nativeAdListener != null)
                nativeAdListener.onAdClosed(nativeAd);
            else if(customFormatAd != null && customFormatAdListener != null)
                customFormatAdListener.onAdClosed(customFormatAd);
            else if (adManagerAdView != null && eventListener != null)
                eventListener.onAdClosed();
        }

        /**
         * Turns GAM's error into a POBError and reports it through notifyFailed, which drops it
         * when no event listener is set.
         */
        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError error) {
            POBLog.info("GAMNativeBannerHandler", "Ad failed to load");
            Trace.endSection();
            notifyFailed(GAMUtils.convertToPOBError(error));
        }
    }
    // endregion

    public static abstract class NativeAdListener {
        /**
         * The only required method; the lifecycle hooks below default to no-ops, so subclasses
         * override only what they need.
         */
        public abstract void onAdReceived(@NonNull final NativeAd nativeAd);

        public void onAdOpened(@NonNull final NativeAd nativeAd) {}
        public void onAdClosed(@NonNull final NativeAd nativeAd) {}
        public void onAdImpression(@NonNull final NativeAd nativeAd) {}
        public void onAdClicked(@NonNull final NativeAd nativeAd) {}
    }

    /**
     * Mirrors NativeAdListener for custom-format ads, with a required onAdReceived and optional
     * no-op lifecycle hooks.
     */
    public static abstract class NativeCustomFormatAdListener {
        public abstract void onAdReceived(@NonNull final NativeCustomFormatAd nativeCustomFormatAd);

        public void onAdOpened(@NonNull final NativeCustomFormatAd nativeCustomFormatAd) {}
        public void onAdClosed(@NonNull final NativeCustomFormatAd nativeCustomFormatAd) {}
        public void onAdImpression(@NonNull final NativeCustomFormatAd nativeCustomFormatAd) {}
        public void onAdClicked(@NonNull final NativeCustomFormatAd nativeCustomFormatAd) {}
    }
}
