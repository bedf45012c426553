// Stand-in for the ad-network SDK class com.applovin.mediation.ads.MaxAdView, for running the library here; not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A banner view. {@link #loadAd()} answers on the main thread from the ad unit id and the extra
 * parameters set before it: the extra parameter "revenue" (per impression, e.g. "0.0015") makes
 * the load succeed with {@code onAdLoaded} and an ad whose {@code getRevenue()} is that value;
 * without it the load fails with 204 (no fill). An empty ad unit id or a missing format fails with
 * -5601. This stand-in does not refresh on its own. After {@link #destroy()} nothing more is
 * reported.
 */
public class MaxAdView extends FrameLayout {

    private final String adUnitId;
    private final MaxAdFormat adFormat;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private String placement;
    private boolean destroyed;

    public MaxAdView(String adUnitId, MaxAdFormat adFormat, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        this.adFormat = adFormat;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    /**
     * The real SDK requests the ad over the network. Here the outcome is decided from the current
     * arguments before posting, so extra parameters set after this call do not change this load.
     */
    public void loadAd() {
        final StandInLoad load = adFormat == null
                ? StandInLoad.failed(StandInLoad.INVALID_PARAMETERS, "Ad format is missing.")
                : StandInLoad.decide(adUnitId, extraParameters,
                        adUnitId + ", " + adFormat + ", placement " + placement);
        mainHandler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (load.ad != null) {
                listener.onAdLoaded(load.ad);
            } else {
                listener.onAdLoadFailed(adUnitId, load.error);
            }
        });
    }

    /** The stand-in never refreshes by itself, so there is nothing to stop. */
    public void stopAutoRefresh() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
