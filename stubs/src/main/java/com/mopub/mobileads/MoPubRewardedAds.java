// Stand-in for the ad server SDK's rewarded ads, for running the library here; not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Rewarded ads of the stand-in ad server, one ad per ad unit.
 * <p>
 * The server decides from the request's keywords ("key:value" pairs joined by ","): when they carry
 * {@link #BID_ID_KEYWORD} with a value, the library's line item wins and the custom event named by
 * {@link #setCustomEventClassName(String)} is made by reflection and loaded; otherwise the server's
 * own ad wins and loads. Every listener call is posted to the main thread.
 */
public final class MoPubRewardedAds {

    /** The keyword key that carries the library's bid id. */
    public static final String BID_ID_KEYWORD = "pwtsid";

    /** Reward of the server's own ad, also used when a custom event completes with no reward. */
    public static final String DEFAULT_REWARD_LABEL = "coins";
    public static final int DEFAULT_REWARD_AMOUNT = 10;

    private static final String TAG = "RewardedAds(stand-in)";

    private enum State { LOADING, LOADED, SHOWING }

    /** The ad of one ad unit: the server's own (customEvent null) or a custom event. */
    private static final class Ad {
        @Nullable
        final BaseAd customEvent;
        volatile State state;

        Ad(@Nullable BaseAd customEvent, @NonNull State state) {
            this.customEvent = customEvent;
            this.state = state;
        }
    }

    private static final Map<String, Ad> ads = new ConcurrentHashMap<>();
    private static final Map<String, String> lastKeywords = new ConcurrentHashMap<>();
    private static final Map<String, String> lastCustomData = new ConcurrentHashMap<>();

    @Nullable
    private static volatile MoPubRewardedAdListener listener;
    @Nullable
    private static volatile String customEventClassName;

    private MoPubRewardedAds() {
    }

    /** Sets the one listener that receives the events of every ad unit. */
    public static void setRewardedAdListener(@Nullable MoPubRewardedAdListener rewardedAdListener) {
        listener = rewardedAdListener;
    }

    /**
     * Names the {@link BaseAd} subclass (with a public no-argument constructor) that the library's
     * line item loads, as the ad server's line item would be set up.
     */
    public static void setCustomEventClassName(@Nullable String className) {
        customEventClassName = className;
    }

    @Nullable
    public static String getCustomEventClassName() {
        return customEventClassName;
    }

    /**
     * Requests an ad for the ad unit. An empty ad unit id or a null activity fails with
     * {@link MoPubErrorCode#NETWORK_INVALID_STATE}; so does a winning line item whose custom event
     * class is not set or cannot be made. A new request replaces the ad unit's earlier ad.
     *
     * @param keywords "key:value" pairs joined by ",", or null
     */
    public static void loadRewardedAd(@NonNull Activity activity, @NonNull String adUnitId, @Nullable String keywords) {
        // Takes the activity and a raw keyword string here, where the SDK's loadRewardedAd takes
        // the ad unit id with optional request parameters and mediation settings.
        final String unit = adUnitId == null ? "" : adUnitId;
        post(() -> {
            if (unit.isEmpty() || activity == null) {
                notifyLoadFailure(unit, MoPubErrorCode.NETWORK_INVALID_STATE);
                return;
            }
            if (keywords == null) {
                lastKeywords.remove(unit);
            } else {
                lastKeywords.put(unit, keywords);
            }
            ads.remove(unit);
            // No request goes to an ad server here: the keywords alone pick the winner, and
            // without the bid id the server's own ad always loads at once, so there is never a
            // no-fill. In the SDK, the ad server answers the request and may have no fill.
            if (!hasBidId(keywords)) {
                ads.put(unit, new Ad(null, State.LOADED));
                notifyLoadSuccess(unit);
                return;
            }
            // The class comes from setCustomEventClassName, where in the SDK the ad server's
            // response names the custom event class of the winning line item.
            BaseAd customEvent = makeCustomEvent();
            if (customEvent == null) {
                notifyLoadFailure(unit, MoPubErrorCode.NETWORK_INVALID_STATE);
                return;
            }
            Ad ad = new Ad(customEvent, State.LOADING);
            ads.put(unit, ad);
            customEvent.mLoadListener = new AdLoadListener(unit, ad);
            AdData adData = new AdData(unit, keywords);
            customEvent.checkAndInitializeSdk(activity, adData);
            customEvent.load(activity, adData);
        });
    }

    /** Whether the ad unit has a loaded ad that was not shown yet. */
    public static boolean hasRewardedAd(@NonNull String adUnitId) {
        Ad ad = adUnitId == null ? null : ads.get(adUnitId);
        return ad != null && ad.state == State.LOADED;
    }

    public static void showRewardedAd(@NonNull String adUnitId) {
        showRewardedAd(adUnitId, null);
    }

    /**
     * Shows the ad unit's loaded ad. The server's own ad runs the callbacks of a user who watches to
     * the end: started, completed with the default reward, closed. A custom event gets its
     * interaction listener (set at once, within this call) and its {@code show()}, and drives the
     * callbacks itself. With no loaded ad the show fails with {@link MoPubErrorCode#EXPIRED}; while
     * the ad unit's ad is showing, a further show is ignored. The custom data is recorded
     * ({@link #getLastCustomData(String)}).
     */
    public static void showRewardedAd(@NonNull String adUnitId, @Nullable String customData) {
        final String unit = adUnitId == null ? "" : adUnitId;
        // Here the custom data is only kept for getLastCustomData, whereas the SDK passes it on to
        // the ad unit's server-side reward callback.
        if (customData == null) {
            lastCustomData.remove(unit);
        } else {
            lastCustomData.put(unit, customData);
        }
        Ad ad = ads.get(unit);
        if (ad != null && ad.state == State.SHOWING) {
            Log.w(TAG, "Ad of " + unit + " is already showing; show ignored.");
            return;
        }
        if (ad == null || ad.state != State.LOADED) {
            post(() -> {
                MoPubRewardedAdListener l = listener;
                if (l != null) {
                    l.onRewardedAdShowError(unit, MoPubErrorCode.EXPIRED);
                }
            });
            return;
        }
        ad.state = State.SHOWING;
        if (ad.customEvent != null) {
            ad.customEvent.mInteractionListener = new AdInteractionListener(unit, ad);
            ad.customEvent.show();
            return;
        }
        // No ad is put on screen here: started, completed and closed are simply posted in that
        // order, where the SDK shows a full-screen ad and sends these events as the user watches
        // it.
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (l != null) {
                l.onRewardedAdStarted(unit);
            }
        });
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (l != null) {
                l.onRewardedAdCompleted(Collections.singleton(unit), defaultReward());
            }
        });
        post(() -> {
            ads.remove(unit, ad);
            MoPubRewardedAdListener l = listener;
            if (l != null) {
                l.onRewardedAdClosed(unit);
            }
        });
    }

    /** The custom data of the ad unit's last show, or null. */
    @Nullable
    public static String getLastCustomData(@NonNull String adUnitId) {
        return lastCustomData.get(adUnitId);
    }

    /** The keywords of the ad unit's last load request, or null. */
    @Nullable
    public static String getLastKeywords(@NonNull String adUnitId) {
        return lastKeywords.get(adUnitId);
    }

    /** Forgets the ads, the listener, the custom event setting and the records (for tests). */
    public static void reset() {
        ads.clear();
        lastKeywords.clear();
        lastCustomData.clear();
        listener = null;
        customEventClassName = null;
    }

    private static boolean hasBidId(@Nullable String keywords) {
        if (keywords == null) {
            return false;
        }
        for (String pair : keywords.split(",")) {
            int colon = pair.indexOf(':');
            if (colon > 0 && BID_ID_KEYWORD.equals(pair.substring(0, colon).trim())
                    && !pair.substring(colon + 1).trim().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    @Nullable
    private static BaseAd makeCustomEvent() {
        String className = customEventClassName;
        if (className == null || className.isEmpty()) {
            Log.w(TAG, "The line item won but no custom event class is set.");
            return null;
        }
        try {
            Class<? extends BaseAd> type = Class.forName(className, true, MoPubRewardedAds.class.getClassLoader())
                    .asSubclass(BaseAd.class);
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            Log.w(TAG, "Cannot make custom event " + className, e);
            return null;
        }
    }

    @NonNull
    private static MoPubReward defaultReward() {
        // A fixed reward here; in the SDK the default reward comes from the ad unit's settings on
        // the ad server.
        return MoPubReward.success(DEFAULT_REWARD_LABEL, DEFAULT_REWARD_AMOUNT);
    }

    private static void notifyLoadSuccess(@NonNull String unit) {
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (l != null) {
                l.onRewardedAdLoadSuccess(unit);
            }
        });
    }

    private static void notifyLoadFailure(@NonNull String unit, @NonNull MoPubErrorCode errorCode) {
        post(() -> {
            MoPubRewardedAdListener l = listener;
            if (l != null) {
                l.onRewardedAdLoadFailure(unit, errorCode);
            }
        });
    }

    private static void post(@NonNull Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** Hands a custom event's load result on; calls after the first, or for a replaced ad, are dropped. */
    private static final class AdLoadListener implements BaseAd.LoadListener {
        @NonNull
        private final String unit;
        @NonNull
        private final Ad ad;

        AdLoadListener(@NonNull String unit, @NonNull Ad ad) {
            this.unit = unit;
            this.ad = ad;
        }

        @Override
        public void onAdLoaded() {
            if (ads.get(unit) != ad || ad.state != State.LOADING) {
                return;
            }
            ad.state = State.LOADED;
            notifyLoadSuccess(unit);
        }

        @Override
        public void onAdLoadFailed(@NonNull MoPubErrorCode errorCode) {
            if (ads.get(unit) != ad || ad.state != State.LOADING) {
                return;
            }
            ads.remove(unit, ad);
            notifyLoadFailure(unit, errorCode == null ? MoPubErrorCode.NO_FILL : errorCode);
        }
    }

    /** Hands a showing custom event's events on to the listener. */
    private static final class AdInteractionListener implements BaseAd.InteractionListener {
        @NonNull
        private final String unit;
        @NonNull
        private final Ad ad;

        AdInteractionListener(@NonNull String unit, @NonNull Ad ad) {
            this.unit = unit;
            this.ad = ad;
        }

        @Override
        public void onAdShown() {
            post(() -> {
                MoPubRewardedAdListener l = listener;
                if (l != null) {
                    l.onRewardedAdStarted(unit);
                }
            });
        }

        /** The rewarded listener has no impression event. */
        @Override
        public void onAdImpression() {
        }

        @Override
        public void onAdClicked() {
            post(() -> {
                MoPubRewardedAdListener l = listener;
                if (l != null) {
                    l.onRewardedAdClicked(unit);
                }
            });
        }

        @Override
        public void onAdComplete(@Nullable MoPubReward reward) {
            MoPubReward given = reward != null ? reward : defaultReward();
            post(() -> {
                MoPubRewardedAdListener l = listener;
                if (l != null) {
                    l.onRewardedAdCompleted(Collections.singleton(unit), given);
                }
            });
        }

        @Override
        public void onAdDismissed() {
            ads.remove(unit, ad);
            post(() -> {
                MoPubRewardedAdListener l = listener;
                if (l != null) {
                    l.onRewardedAdClosed(unit);
                }
            });
        }

        @Override
        public void onAdFailed(@NonNull MoPubErrorCode errorCode) {
            ads.remove(unit, ad);
            MoPubErrorCode code = errorCode != null ? errorCode : MoPubErrorCode.AD_SHOW_ERROR;
            post(() -> {
                MoPubRewardedAdListener l = listener;
                if (l != null) {
                    l.onRewardedAdShowError(unit, code);
                }
            });
        }
    }
}
