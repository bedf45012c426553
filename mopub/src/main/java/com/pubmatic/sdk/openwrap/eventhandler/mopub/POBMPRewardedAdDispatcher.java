/*
 * A single process-wide MoPub rewarded ad listener that routes MoPub's per-ad-unit callbacks to
 * the handler registered for that ad unit id. Handlers are added through register, which also
 * installs the singleton as MoPub's rewarded listener. A handler must therefore be registered
 * before MoPub reports events for its ad unit. Lookups go through a synchronized map, and a
 * callback for an unregistered id is dropped. Completion is the exception: it carries a set of ids
 * and is sent to every registered handler.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAdListener;
import com.mopub.mobileads.MoPubRewardedAds;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class is used to dispatch rewarded video ad events to concerned {@link MoPubRewardedEventHandler}
 * It listens to mopub's reward video level ad events and maps them with registered adunitids. After
 * which it calls respective api of {@link MoPubRewardedEventHandler} so that they can handle it.
 */
class POBMPRewardedAdDispatcher implements MoPubRewardedAdListener {

    @Nullable
    private static POBMPRewardedAdDispatcher instance = null;

    /**
     * Keyed by MoPub ad unit id, with one handler per id; entries are only added here, never
     * removed.
     */
    @NonNull
    private final Map<String, MoPubRewardedEventHandler> handlers = Collections.synchronizedMap(new HashMap<>());

    private POBMPRewardedAdDispatcher(){}

    @NonNull
    public static synchronized POBMPRewardedAdDispatcher getInstance() {
        if(instance == null) {
            instance = new POBMPRewardedAdDispatcher();
        }
        return instance;
    }

    @Nullable
    private MoPubRewardedEventHandler getHandler(@NonNull String adUnitId) {
        return handlers.get(adUnitId);
    }

    /**
     * Registering the same id again replaces the earlier handler. The listener call is repeated on
     * each registration but always sets the same singleton.
     */
    protected void register(@NonNull String adUnitId, @NonNull MoPubRewardedEventHandler handler) {
        MoPubRewardedAds.setRewardedAdListener(this);
        handlers.put(adUnitId, handler);
    }

    @Override
    public void onRewardedAdLoadSuccess(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler = getHandler(adUnitId);
        if(handler != null) {
            handler.onRewardedVideoLoadSuccess();
        }
    }

    @Override
    public void onRewardedAdLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        MoPubRewardedEventHandler handler = getHandler(adUnitId);
        if(handler != null) {
            handler.onRewardedVideoLoadFailure(errorCode);
        }
    }

    @Override
    public void onRewardedAdStarted(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler = getHandler(adUnitId);
        if(handler != null) {
            handler.onRewardedVideoStarted();
        }
    }

    @Override
    public void onRewardedAdShowError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        MoPubRewardedEventHandler handler = getHandler(adUnitId);
        if(handler != null) {
            handler.onRewardedVideoPlaybackError(errorCode);
        }
    }

    @Override
    public void onRewardedAdClicked(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler = getHandler(adUnitId);
        if(handler != null) {
            handler.onRewardedVideoClicked();
        }
    }

    @Override
    public void onRewardedAdClosed(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler = getHandler(adUnitId);
        if(handler != null) {
            handler.onRewardedVideoClosed();
        }
    }

    @Override
    public void onRewardedAdCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        // Every handler gets the full id set and the reward, not only those whose id is in
        // adUnitIds. For example, with handlers for A and B and adUnitIds {A}, both are called.
        for(Map.Entry<String, MoPubRewardedEventHandler> entry : handlers.entrySet()) {
            MoPubRewardedEventHandler handler = entry.getValue();
            if (handler != null) {
                handler.onRewardedVideoCompleted(adUnitIds, reward);
            }
        }
    }
}
