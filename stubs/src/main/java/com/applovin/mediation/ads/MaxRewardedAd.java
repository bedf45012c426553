// Stand-in for the ad-network SDK class com.applovin.mediation.ads.MaxRewardedAd, for running the library here; not the real SDK.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A rewarded full-screen ad. {@link #loadAd()} answers on the main thread from the ad unit id and
 * the extra parameters set before it: the extra parameter "revenue" (per impression, e.g.
 * "0.0015") makes the load succeed with an ad whose {@code getRevenue()} is that value; without
 * it the load fails with 204 (no fill); an empty ad unit id fails with -5601. The extra parameters
 * "reward_label" and "reward_amount" give the reward ("" and 0 when missing).
 * {@link #showAd()} plays a user who watches to the end: {@code onAdDisplayed},
 * {@code onRewardedVideoStarted}, {@code onRewardedVideoCompleted}, {@code onUserRewarded}, then
 * {@code onAdHidden}; a shown ad is used up. Showing with no loaded ad reports
 * {@code onAdDisplayFailed(null, -24)}. After {@link #destroy()} nothing more is reported.
 */
public class MaxRewardedAd {

    private final String adUnitId;
    private final Map<String, String> extraParameters = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MaxRewardedAdListener listener;
    private StandInLoad loaded;
    private boolean destroyed;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /**
     * Returns a new rewarded ad for the ad unit on every call, so an instance destroyed earlier is
     * never handed out again. The activity is not needed by this stand-in.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        // The real SDK keeps one instance per ad unit id and hands it out again. Here every call
        // builds a fresh, unshared one.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void loadAd() {
        final StandInLoad load = StandInLoad.decide(adUnitId, extraParameters, adUnitId + ", rewarded");
        mainHandler.post(() -> {
            if (destroyed) {
                return;
            }
            loaded = load.ad != null ? load : null;
            if (listener == null) {
                return;
            }
            if (load.ad != null) {
                listener.onAdLoaded(load.ad);
            } else {
                listener.onAdLoadFailed(adUnitId, load.error);
            }
        });
    }

    public void showAd() {
        showAd(null);
    }

    /** The placement only names where the ad shows; it does not change what happens. */
    public void showAd(String placement) {
        final StandInLoad shown = destroyed ? null : loaded;
        loaded = null;
        mainHandler.post(() -> {
            if (destroyed || listener == null) {
                return;
            }
            if (shown == null) {
                listener.onAdDisplayFailed(null,
                        StandInLoad.error(StandInLoad.NOT_READY, "No loaded ad to show."));
                return;
            }
            // Unlike the real SDK, no video plays and no screen opens. All five callbacks run in
            // one posted task, and the reward is always granted.
            listener.onAdDisplayed(shown.ad);
            listener.onRewardedVideoStarted(shown.ad);
            listener.onRewardedVideoCompleted(shown.ad);
            listener.onUserRewarded(shown.ad, shown.reward);
            listener.onAdHidden(shown.ad);
        });
    }

    public void destroy() {
        destroyed = true;
        loaded = null;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }
}
