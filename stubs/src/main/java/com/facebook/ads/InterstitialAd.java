// Stand-in for the ad-network SDK class com.facebook.ads.InterstitialAd, for running the library here; not the real SDK.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A full-screen ad. {@link #loadAd(InterstitialLoadAdConfig)} answers on the main thread:
 * <ul>
 * <li>empty placement id: {@code onError(SERVER_ERROR)};</li>
 * <li>a bid payload that is not this stand-in's own: {@code onError(NO_FILL)}. The own payload is
 * the JSON object text {@code {"placement_id":"<placement id of this ad>"}} (what the local stub
 * bid server puts in the adm of a bid for imp.tagid = that placement);</li>
 * <li>otherwise {@code onAdLoaded}, and {@link #isAdLoaded()} becomes true.</li>
 * </ul>
 * {@link #show()} plays a user who watches to the end: {@code onInterstitialDisplayed},
 * {@code onLoggingImpression}, then {@code onInterstitialDismissed}. A shown ad is used up. After
 * {@link #destroy()} nothing more is reported.
 */
public class InterstitialAd implements Ad {

    private final String placementId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    /** The context is not needed by this stand-in, which draws nothing on screen. */
    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public InterstitialAdLoadConfigBuilder buildLoadAdConfig() {
        return new InterstitialAdLoadConfigBuilder();
    }

    public void loadAd(InterstitialLoadAdConfig config) {
        final InterstitialAdListener loadListener = config.listener;
        final AdError error = BidPayload.check(placementId, config.bid);
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            listener = loadListener;
            loaded = error == null;
            if (loadListener == null) {
                return;
            }
            if (error != null) {
                loadListener.onError(this, error);
            } else {
                loadListener.onAdLoaded(this);
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded && !destroyed;
    }

    /** Returns false, and reports nothing, when no ad is loaded. */
    public boolean show() {
        if (!isAdLoaded()) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener showListener = listener;
        mainHandler.post(() -> {
            if (destroyed || showListener == null) {
                return;
            }
            // All three callbacks run in one main-thread turn, while the real SDK reports the
            // dismissal only when the user closes the ad.
            showListener.onInterstitialDisplayed(this);
            showListener.onLoggingImpression(this);
            showListener.onInterstitialDismissed(this);
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public String toString() {
        return "InterstitialAd[" + placementId + "]";
    }

    /** Builds the {@link InterstitialLoadAdConfig} of one interstitial load. */
    public static final class InterstitialAdLoadConfigBuilder implements Ad.LoadConfigBuilder {
        private InterstitialAdListener listener;
        private String bid;

        InterstitialAdLoadConfigBuilder() {
        }

        public InterstitialAdLoadConfigBuilder withAdListener(InterstitialAdListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public InterstitialAdLoadConfigBuilder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        @Override
        public InterstitialLoadAdConfig build() {
            return new InterstitialLoadAdConfig(listener, bid);
        }
    }

    /** The listener and bid payload of one interstitial load. */
    public static final class InterstitialLoadAdConfig implements Ad.LoadAdConfig {
        final InterstitialAdListener listener;
        final String bid;

        InterstitialLoadAdConfig(InterstitialAdListener listener, String bid) {
            this.listener = listener;
            this.bid = bid;
        }
    }
}
