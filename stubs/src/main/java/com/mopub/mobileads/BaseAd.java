// Stand-in for the ad server SDK's custom event base class, for running the library here; not the real SDK.
package com.mopub.mobileads;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;

/**
 * A custom event that the ad server loads when its line item wins. Subclasses need a public
 * no-argument constructor: {@link MoPubRewardedAds} makes them by reflection.
 */
public abstract class BaseAd {

    /** Told by the custom event whether its load succeeded. */
    public interface LoadListener {
        void onAdLoaded();

        void onAdLoadFailed(@NonNull MoPubErrorCode errorCode);
    }

    /** Told by the custom event what happens while its ad shows. */
    public interface InteractionListener {
        void onAdShown();

        void onAdImpression();

        void onAdClicked();

        /** A null reward gives the ad unit's default reward. */
        void onAdComplete(@Nullable MoPubReward reward);

        void onAdDismissed();

        void onAdFailed(@NonNull MoPubErrorCode errorCode);
    }

    /** Set by the ad server before it calls {@link #load}. */
    protected LoadListener mLoadListener;

    /** Set by the ad server when the ad is shown, before it calls {@link #show()}; null until then. */
    @Nullable
    protected InteractionListener mInteractionListener;

    private boolean automaticImpressionAndClickTracking = true;

    /** Called before {@link #load}; returns whether it started an SDK initialisation. */
    protected abstract boolean checkAndInitializeSdk(@NonNull Activity launcherActivity, @NonNull AdData adData);

    /** Loads the ad and reports through {@link #mLoadListener}. */
    protected abstract void load(@NonNull Context context, @NonNull AdData adData);

    /** Called when the app shows the loaded ad; this base does nothing (the subclass drives {@link #mInteractionListener}). */
    protected void show() {
    }

    protected void setAutomaticImpressionAndClickTracking(boolean enable) {
        automaticImpressionAndClickTracking = enable;
    }

    public boolean isAutomaticImpressionAndClickTracking() {
        return automaticImpressionAndClickTracking;
    }
}
