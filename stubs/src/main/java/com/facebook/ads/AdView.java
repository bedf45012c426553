// Stand-in for the ad-network SDK class com.facebook.ads.AdView, for running the library here; not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

/**
 * A banner view. {@link #loadAd(AdViewLoadConfig)} answers on the main thread:
 * <ul>
 * <li>empty placement id: {@code onError(SERVER_ERROR)};</li>
 * <li>a bid payload that is not this stand-in's own: {@code onError(NO_FILL)}. The own payload is
 * the JSON object text {@code {"placement_id":"<placement id of this view>"}} (what the local stub
 * bid server puts in the adm of a bid for imp.tagid = that placement);</li>
 * <li>otherwise {@code onAdLoaded}, and {@code onLoggingImpression} once the loaded view is
 * attached to a window.</li>
 * </ul>
 * After {@link #destroy()} nothing more is reported.
 */
public class AdView extends FrameLayout implements Ad {

    private final String placementId;
    private final AdSize adSize;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;
    private boolean destroyed;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    /**
     * The real SDK fetches an ad over the network. Here the result comes only from the placement
     * id and the bid payload.
     */
    public void loadAd(AdViewLoadConfig config) {
        final AdListener loadListener = config.listener;
        final AdError error = BidPayload.check(placementId, config.bid);
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            listener = loadListener;
            loaded = error == null;
            impressionLogged = false;
            if (loadListener == null) {
                return;
            }
            if (error != null) {
                loadListener.onError(this, error);
            } else {
                loadListener.onAdLoaded(this);
                // The real SDK logs an impression when the ad is viewable on screen. Here being
                // attached to a window is enough, visible or not.
                if (isAttachedToWindow()) {
                    logImpression();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mainHandler.post(this::logImpression);
    }

    private void logImpression() {
        if (!destroyed && loaded && !impressionLogged && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }

    @Override
    public String toString() {
        return "AdView[" + placementId + ", " + adSize + "]";
    }

    /** Builds the {@link AdViewLoadConfig} of one banner load. */
    public static final class AdViewLoadConfigBuilder implements Ad.LoadConfigBuilder {
        private AdListener listener;
        private String bid;

        AdViewLoadConfigBuilder() {
        }

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public AdViewLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        @Override
        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener, bid);
        }
    }

    /** The listener and bid payload of one banner load. */
    public static final class AdViewLoadConfig implements Ad.LoadAdConfig {
        final AdListener listener;
        final String bid;

        AdViewLoadConfig(AdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
