/*
 * Connects the OpenWrap native ad flow to Google Ad Manager. requestAd builds an AdLoader for the
 * OpenWrap custom format and the configured native or custom formats, adds the bids provider's
 * targeting to the request and loads it. The load callbacks keep the returned ad and tell the
 * signaling listener whether the ad server or an OpenWrap partner won, using the custom format
 * ad's "Title" text. requestAd reads the listeners, options and format map only when it is called,
 * so they must be set first. After loading, tracking, view and destroy calls act on the kept ad.
 */
package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import android.content.Context;
import android.os.Trace;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;
import com.pubmatic.sdk.common.POBAdServerSignalingEventListener;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.nativead.POBNativeAdEventBridge;
import com.pubmatic.sdk.nativead.POBNativeAdEventListener;
import com.pubmatic.sdk.openwrap.core.POBBid;

import java.util.Map;

/**
 * Registered as the load listener for both plain native and custom format ads, and as the click
 * listener for the OpenWrap custom format.
 */
class GAMNativeEventBridge extends POBNativeAdEventBridge implements NativeAd.OnNativeAdLoadedListener,
        NativeCustomFormatAd.OnCustomFormatAdLoadedListener, NativeCustomFormatAd.OnCustomClickListener, GAMNativeConfiguration {

    @NonNull
    private final Context context;

    @NonNull
    private final String adUnitId;

    /**
     * Each entry adds one loader registration in requestAd: NativeCustomFormatAd adds every format
     * in customFormatAds, and any other value calls forNativeAd.
     */
    @NonNull
    private final GAMNativeConfiguration.GAMAdTypes[] adTypes;

    /**
     * Set by onCustomFormatAdLoaded and used by trackImpression, trackClick and getAdServerView;
     * null again after destroy.
     */
    @Nullable
    private NativeCustomFormatAd customFormatAd;
    /**
     * Set by onNativeAdLoaded; when present it takes precedence over customFormatAd in
     * getAdServerView.
     */
    @Nullable
    private NativeAd nativeAd;
    @Nullable
    private POBNativeAdEventListener nativeAdEventListener;
    @Nullable
    private POBAdServerSignalingEventListener signalingEventListener;
    /**
     * Maps format id to the click listener passed to the loader for that format; held by reference
     * and read only in requestAd.
     */
    @Nullable
    private Map<String, NativeCustomFormatAd.OnCustomClickListener> customFormatAds;
    @Nullable
    private NativeAdOptions nativeAdOptions;
    @Nullable
    private GAMConfigListener configListener;
    @Nullable
    private NativeAdRendererListener nativeAdRendererListener;
    @Nullable
    private NativeCustomFormatAdRendererListener customFormatAdRendererListener;

    /**
     * If empty, requestAd logs an error and skips registering this format, so no OpenWrap signal
     * ad can come back.
     */
    @NonNull
    private final String openWrapFormatId;

    /**
     * Values are stored without checks; requestAd validates adUnitId when it runs.
     */
    public GAMNativeEventBridge(@NonNull final Context context, @NonNull final String adUnitId, @NonNull final String openWrapFormatId,
                                @NonNull GAMAdTypes... adTypes) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.adTypes = adTypes;
        this.openWrapFormatId = openWrapFormatId;
    }

    @Override
    public void setSignalingEventListener(@Nullable POBAdServerSignalingEventListener signalingEventListener) {
        this.signalingEventListener = signalingEventListener;
    }

    @Override
    public void setNativeAdEventListener(@Nullable POBNativeAdEventListener nativeAdEventListener) {
        this.nativeAdEventListener = nativeAdEventListener;
    }

    /**
     * Only a custom format ad records an impression here; with a plain NativeAd loaded this does
     * nothing.
     */
    @Override
    public void trackImpression() {
        if (customFormatAd != null) {
            customFormatAd.recordImpression();
        }
    }

    /**
     * Clicks the "Title" asset, the same asset onCustomFormatAdLoaded reads for the win signal.
     */
    @Override
    public void trackClick() {
        if (customFormatAd != null) {
            customFormatAd.performClick("Title");
        }
    }

    /**
     * If nativeAd is set but no renderer listener is, this returns null without falling back to
     * the custom format ad.
     */
    @Nullable
    @Override
    public View getAdServerView() {
        if (nativeAd != null) {
            if (nativeAdRendererListener != null) {
                return nativeAdRendererListener.prepareAdViewForRendering(nativeAd);
            }
        } else if (customFormatAd != null && customFormatAdRendererListener != null) {
            return customFormatAdRendererListener.prepareAdViewForRendering(customFormatAd);
        }
        return null;
    }

    /**
     * Without a signaling listener nothing is loaded and only a warning is logged; with a blank
     * adUnitId the listener gets error 1001 through onFailed.
     */
    @Override
    public void requestAd(@Nullable POBBid bid) {
        if (signalingEventListener != null) {
            if (context != null && !POBUtils.isNullOrEmpty(adUnitId)) {
                // This trace section is ended by whichever load callback fires, whether success or
                // failure.
                Trace.beginSection("POB DFP Request Ad Native");
                POBLog.debug("GAMNativeEventBridge", "GAM Native Ad unit :" + adUnitId);
                AdLoader.Builder adLoaderBuilder = new AdLoader.Builder(context, adUnitId);
                if (openWrapFormatId != null && !openWrapFormatId.isEmpty()) {
                    // Passing this as the click listener sends clicks on the OpenWrap format to
                    // onCustomClick, which ignores them.
                    adLoaderBuilder.forCustomFormatAd(openWrapFormatId, this, this);
                } else {
                    POBLog.error("GAMNativeEventBridge", "OpenWrapFormatId is mandatory for OpenWrap for requesting native ad.");
                }
                if (adTypes != null) {
                    // Example: one NativeCustomFormatAd entry and one other entry, with a map of
                    // two format ids, register two extra custom formats beside the OpenWrap one
                    // and call forNativeAd once. Repeated entries register again.
                    for (GAMAdTypes adType : adTypes) {
                        if (GAMAdTypes.NativeCustomFormatAd.equals(adType)) {
                            if (customFormatAds != null) {
                                for (Map.Entry<String, NativeCustomFormatAd.OnCustomClickListener> customFormat : customFormatAds.entrySet()) {
                                    String formatId = customFormat.getKey();
                                    if (formatId != null) {
                                        adLoaderBuilder.forCustomFormatAd(formatId, this, customFormat.getValue());
                                    } else {
                                        POBLog.warn("GAMNativeEventBridge", "Unable to add NativeCustomFormat Ad for % formatId.", customFormat.getKey());
                                    }
                                }
                            } else {
                                POBLog.warn("GAMNativeEventBridge", "GAM NATIVE CUSTOM FORMAT Ads are not configured.");
                            }
                        } else {
                            adLoaderBuilder.forNativeAd(this);
                        }
                    }
                } else {
                    POBLog.error("GAMNativeEventBridge", "GAMNativeEventHandler.GAMAdTypes adType is mandatory for OpenWrap SDK for requesting native ad.");
                }

                if (nativeAdOptions != null) {
                    adLoaderBuilder.withNativeAdOptions(nativeAdOptions);
                } else {
                    POBLog.debug("GAMNativeEventBridge", "No NativeAd options specified.");
                }
                AdLoader adLoader = adLoaderBuilder.withAdListener(new GAMAdListener()).build();
                AdManagerAdRequest.Builder adManagerAdRequestBuilder = new AdManagerAdRequest.Builder();

                // The publisher's configuration is applied to the request builder before the bid
                // targeting is added.
                if (configListener != null) {
                    configListener.configure(adManagerAdRequestBuilder, bid);
                }

                // Targeting is added only when a bid is passed; with a null bid the request
                // carries only what the config listener set.
                if (bid != null) {
                    POBBidsProvider bidsProvider = signalingEventListener.getBidsProvider();

                    if (bidsProvider != null) {
                        // The key-value pairs come from the bids provider held by the signaling
                        // listener, not from the bid argument itself.
                        Map<String, String> targetingInfo = bidsProvider.getTargetingInfo();

                        if (targetingInfo != null && !targetingInfo.isEmpty()) {
                            for (Map.Entry<String, String> entry : targetingInfo.entrySet()) {
                                adManagerAdRequestBuilder.addCustomTargeting(entry.getKey(), entry.getValue());
                                POBLog.debug("GAMNativeEventBridge", "Targeting param [%s] = %s",
                                        entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }

                AdManagerAdRequest adRequest = adManagerAdRequestBuilder.build();
                POBLog.debug("GAMNativeEventBridge", "Targeting sent in ad server request: " +
                        adRequest.getCustomTargeting());
                // The result arrives later through onNativeAdLoaded, onCustomFormatAdLoaded or
                // GAMAdListener.onAdFailedToLoad.
                adLoader.loadAd(adRequest);
            } else {
                signalingEventListener.onFailed(new POBError(1001, "Invalid handler input params, please provide valid context or adUnitId."));
            }

        } else {
            Trace.endSection();
            POBLog.warn("GAMNativeEventBridge", "Can not call load, Event listener is not available.");
        }
    }

    /**
     * After this, trackImpression and trackClick find no ad and do nothing, and getAdServerView
     * returns null.
     */
    @Override
    public void destroy() {
        // The map is the handler's own (held by reference from setCustomFormatAds): let go of it
        // rather than clear it, so that the handler's next bridge still requests its custom formats.
        customFormatAds = null;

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
     * A plain native ad cannot carry the OpenWrap signal, so its arrival is always reported as an
     * ad server win.
     */
    @Override
    public void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        Trace.endSection();
        POBLog.info("GAMNativeEventBridge", "Ad Server Won.");
        this.nativeAd = nativeAd;
        if (signalingEventListener != null) {
            signalingEventListener.onAdServerWin();
        }
    }

    @Override
    public void onCustomFormatAdLoaded(@NonNull NativeCustomFormatAd nativeCustomFormatAd) {
        Trace.endSection();
        // Stored before the listener check, so the ad stays available for tracking and rendering
        // even when no listener is set.
        customFormatAd = nativeCustomFormatAd;

        if (signalingEventListener != null) {
            // Example: a title "pubmatic-ow-signal:partnerA" contains the marker, splits on ":"
            // into two parts, and the last part "partnerA" is passed on as the winning partner. A
            // title without the marker counts as an ad server win.
            String title = (String) nativeCustomFormatAd.getText("Title");
            if (title != null && title.contains("pubmatic-ow-signal")) {
                String[] partnerNameArray = title.split(":");
                POBLog.info("GAMNativeEventBridge", "OpenWrap Partner Won.");
                signalingEventListener.onOpenWrapPartnerWin(partnerNameArray[partnerNameArray.length - 1]);
            } else {
                POBLog.info("GAMNativeEventBridge", "Ad Server Won.");
                signalingEventListener.onAdServerWin();
            }
        }
    }

    /**
     * Clicks on the OpenWrap format are not forwarded; other custom formats use their own
     * listeners from customFormatAds.
     */
    @Override
    public void onCustomClick(@NonNull NativeCustomFormatAd nativeCustomFormatAd, @NonNull String assetName) {
        //no-op
    }

    @Override
    public void setNativeAdOptions(@Nullable NativeAdOptions nativeAdOptions) {
        this.nativeAdOptions = nativeAdOptions;
    }

    @Override
    public void setConfigListener(@Nullable GAMConfigListener configListener) {
        this.configListener = configListener;
    }

    @Override
    public void setNativeAdRendererListener(@Nullable NativeAdRendererListener nativeAdRendererListener) {
        this.nativeAdRendererListener = nativeAdRendererListener;
    }

    @Override
    public void setNativeCustomFormatAdRendererListener(@Nullable NativeCustomFormatAdRendererListener customFormatAdRendererListener) {
        this.customFormatAdRendererListener = customFormatAdRendererListener;
    }

    @Override
    public void addNativeCustomFormatAd(@NonNull String formatId, @NonNull NativeCustomFormatAd.OnCustomClickListener onCustomClickListener) {
    }

    /**
     * Keeps the caller's map by reference, so changes made to it before requestAd affect which
     * formats are requested.
     */
    public void setCustomFormatAds(@Nullable Map<String, NativeCustomFormatAd.OnCustomClickListener> customFormatAds) {
        this.customFormatAds = customFormatAds;
    }

    /**
     * Attached to the loader in requestAd. Load failures go to the signaling listener, and close,
     * open, click and impression events go to the native ad event listener when one is set.
     */
    private class GAMAdListener extends AdListener {

        @Override
        public void onAdClosed() {
            if (nativeAdEventListener != null) {
                nativeAdEventListener.onNativeAdClosed();
            }
        }

        @Override
        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Ends the trace section begun in requestAd, as a loaded ad does.
            Trace.endSection();
            if (signalingEventListener != null) {
                // The GAM error is converted to a POBError by GAMUtils before the bid flow is told
                // the load failed.
                signalingEventListener.onFailed(GAMUtils.convertToPOBError(loadAdError));
            }
        }

        @Override
        public void onAdOpened() {
            if (nativeAdEventListener != null) {
                nativeAdEventListener.onNativeAdOpened();
            }
        }

        @Override
        public void onAdClicked() {
            if (nativeAdEventListener != null) {
                nativeAdEventListener.onNativeAdClicked();
            }
        }

        @Override
        public void onAdImpression() {
            if (nativeAdEventListener != null) {
                nativeAdEventListener.onNativeAdImpression();
            }
        }
    }

}
