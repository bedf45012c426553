// Stand-in for the ad SDK's AdLoader, for running the library here; not the real SDK.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.formats.AdManagerAdViewOptions;
import com.google.android.gms.ads.formats.OnAdManagerAdViewLoadedListener;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Loads one ad of the kinds registered on its builder. Which kind, and whether it carries the
 * library's signal, follows the request's custom targeting (see {@link #loadAd(AdRequest)}).
 */
public class AdLoader {

    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> formatListeners;
    private final Map<String, NativeCustomFormatAd.OnCustomClickListener> clickListeners;
    private final OnAdManagerAdViewLoadedListener bannerListener;
    private final AdSize[] bannerSizes;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        formatListeners = new LinkedHashMap<>(builder.formatListeners);
        clickListeners = new HashMap<>(builder.clickListeners);
        bannerListener = builder.bannerListener;
        bannerSizes = builder.bannerSizes;
        adListener = builder.adListener;
    }

    /**
     * Requests an ad, answering on the main thread. An empty ad unit id fails with
     * {@link StandInAdServer#ERROR_CODE_INVALID_REQUEST}.
     * <ul>
     * <li>With the bid id key in the targeting (the library's line item wins): a banner if one was
     * requested, which then fires the app event {@link StandInAdServer#LINE_ITEM_SIGNAL} with the bid id to the view's
     * AppEventListener; else a custom format ad of the first registered format id whose "Title"
     * is {@link StandInAdServer#NATIVE_SIGNAL_PREFIX} + bid id; else a NativeAd.</li>
     * <li>Without it (the ad server's own ad wins): a NativeAd if one was requested; else a
     * custom format ad of the first registered format id with a plain title; else a banner with no
     * app event.</li>
     * </ul>
     */
    public void loadAd(AdRequest request) {
        if (context == null || StandInAdServer.isEmpty(adUnitId)) {
            fail(StandInAdServer.ERROR_CODE_INVALID_REQUEST, "Invalid request: the ad unit id is empty.");
            return;
        }
        String bidId = StandInAdServer.winningBidId(request);
        // Only the first registered custom format can be served, while the real ad server may
        // choose any of the registered formats.
        String formatId = formatListeners.isEmpty() ? null : formatListeners.keySet().iterator().next();
        if (bidId != null) {
            if (bannerListener != null) {
                loadBanner(bidId);
            } else if (formatId != null) {
                loadCustomFormat(formatId, StandInAdServer.NATIVE_SIGNAL_PREFIX + bidId);
            } else if (nativeListener != null) {
                loadNative();
            } else {
                fail(StandInAdServer.ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad type requested.");
            }
        } else {
            if (nativeListener != null) {
                loadNative();
            } else if (formatId != null) {
                loadCustomFormat(formatId, StandInAdServer.SERVER_AD_TITLE);
            } else if (bannerListener != null) {
                loadBanner(null);
            } else {
                fail(StandInAdServer.ERROR_CODE_INVALID_REQUEST, "Invalid request: no ad type requested.");
            }
        }
    }

    private void loadBanner(final String bidId) {
        if (bannerSizes == null || bannerSizes.length == 0) {
            fail(StandInAdServer.ERROR_CODE_INVALID_REQUEST, "Invalid request: no banner ad size.");
            return;
        }
        StandInAdServer.postToMain(() -> {
            final AdManagerAdView view = new AdManagerAdView(context);
            view.setAdUnitId(adUnitId);
            view.setAdSizes(bannerSizes);
            view.setAdListener(adListener);
            bannerListener.onAdManagerAdViewLoaded(view);
            if (bidId != null) {
                // Posted after the loaded callback, where the caller sets its AppEventListener.
                StandInAdServer.postToMain(() -> view.dispatchAppEvent(StandInAdServer.LINE_ITEM_SIGNAL, bidId));
            }
        });
    }

    private void loadCustomFormat(final String formatId, String title) {
        Map<String, CharSequence> texts = new HashMap<>();
        texts.put(StandInAdServer.TITLE_ASSET, title);
        final NativeCustomFormatAd ad = new NativeCustomFormatAd(formatId, texts, clickListeners.get(formatId));
        final NativeCustomFormatAd.OnCustomFormatAdLoadedListener listener = formatListeners.get(formatId);
        StandInAdServer.postToMain(() -> listener.onCustomFormatAdLoaded(ad));
    }

    /**
     * The headline is always this fixed title, whereas a real NativeAd carries the assets that the
     * ad server returns.
     */
    private void loadNative() {
        final NativeAd ad = new NativeAd(StandInAdServer.SERVER_AD_TITLE);
        StandInAdServer.postToMain(() -> nativeListener.onNativeAdLoaded(ad));
    }

    private void fail(int code, String message) {
        final LoadAdError error = new LoadAdError(code, message);
        StandInAdServer.postToMain(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(error);
            }
        });
    }

    /** Collects the ad kinds to request and their listeners. */
    public static class Builder {

        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private final Map<String, NativeCustomFormatAd.OnCustomFormatAdLoadedListener> formatListeners = new LinkedHashMap<>();
        private final Map<String, NativeCustomFormatAd.OnCustomClickListener> clickListeners = new HashMap<>();
        private OnAdManagerAdViewLoadedListener bannerListener;
        private AdSize[] bannerSizes;
        private AdListener adListener;
        /**
         * Stored but never read by loadAd, whereas the real AdLoader applies these options to the
         * ads it loads.
         */
        private NativeAdOptions nativeAdOptions;
        private AdManagerAdViewOptions adManagerAdViewOptions;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder forCustomFormatAd(String formatId,
                                         NativeCustomFormatAd.OnCustomFormatAdLoadedListener loadedListener,
                                         NativeCustomFormatAd.OnCustomClickListener clickListener) {
            formatListeners.put(formatId, loadedListener);
            clickListeners.put(formatId, clickListener);
            return this;
        }

        public Builder forAdManagerAdView(OnAdManagerAdViewLoadedListener listener, AdSize... adSizes) {
            bannerListener = listener;
            bannerSizes = adSizes;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            nativeAdOptions = options;
            return this;
        }

        public Builder withAdManagerAdViewOptions(AdManagerAdViewOptions options) {
            adManagerAdViewOptions = options;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
