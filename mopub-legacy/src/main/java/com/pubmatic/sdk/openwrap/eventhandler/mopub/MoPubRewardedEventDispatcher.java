/*
 * Routes MoPub rewarded video callbacks, which MoPub sends to one global listener, to a handler
 * registered per ad unit id. A single shared instance registers itself as that listener and keeps
 * a synchronized map from ad unit id to handler. Each per-unit callback looks up the handler for
 * its id and forwards the event, dropping it if no handler is registered. Completion instead goes
 * to every registered handler.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

class MoPubRewardedEventDispatcher implements MoPubRewardedVideoListener {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    @Nullable
    private static MoPubRewardedEventDispatcher instance;

    /**
     * Holds one handler per ad unit id; registering the same id again replaces the earlier
     * handler.
     */
    @NonNull
    private final Map<String, MoPubRewardedEventHandler> handlers;

    private MoPubRewardedEventDispatcher() {
        handlers = Collections.synchronizedMap(new HashMap<String, MoPubRewardedEventHandler>());
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    @NonNull
    public static synchronized MoPubRewardedEventDispatcher getInstance() {
        if (instance == null) {
            instance = new MoPubRewardedEventDispatcher();
        }
        return instance;
    }

    @Nullable
    private MoPubRewardedEventHandler getHandler(@NonNull String adUnitId) {
        return handlers.get(adUnitId);
    }

    /**
     * The listener is set again on every registration, so callbacks for all units keep reaching
     * this dispatcher.
     */
    protected void registerHandler(@NonNull String adUnitId, @NonNull MoPubRewardedEventHandler handler) {
        MoPubRewardedVideos.setRewardedVideoListener(this);
        handlers.put(adUnitId, handler);
    }

    @Override
    public void onRewardedVideoLoadSuccess(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler;
        // A null result means no handler was registered for this id, so the event is dropped; the
        // other per-unit callbacks below do the same.
        if ((handler = getHandler(adUnitId)) != null) {
            handler.onRewardedVideoLoadSuccess();
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        MoPubRewardedEventHandler handler;
        if ((handler = getHandler(adUnitId)) != null) {
            handler.onRewardedVideoLoadFailure(errorCode);
        }
    }

    @Override
    public void onRewardedVideoStarted(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler;
        if ((handler = getHandler(adUnitId)) != null) {
            handler.onRewardedVideoStarted();
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(@NonNull String adUnitId, @NonNull MoPubErrorCode errorCode) {
        MoPubRewardedEventHandler handler;
        if ((handler = getHandler(adUnitId)) != null) {
            handler.onRewardedVideoPlaybackError(errorCode);
        }
    }

    @Override
    public void onRewardedVideoClicked(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler;
        if ((handler = getHandler(adUnitId)) != null) {
            handler.onRewardedVideoClicked();
        }
    }

    @Override
    public void onRewardedVideoClosed(@NonNull String adUnitId) {
        MoPubRewardedEventHandler handler;
        if ((handler = getHandler(adUnitId)) != null) {
            handler.onRewardedVideoClosed();
        }
    }

    /**
     * Forwards the completion of a rewarded video to every registered handler.
     *
     * @param mopubUnitIdSet the ids of the ad units whose rewarded videos were completed
     * @param mopubReward    the reward to be given
     */
    @Override
    public void onRewardedVideoCompleted(@NonNull final Set<String> mopubUnitIdSet, @NonNull final MoPubReward mopubReward) {
        MoPubRewardedEventHandler handler;
        // The handlers are not filtered by the unit id set: with handlers for "A" and "B" and a
        // set {"A"}, both receive {"A"}.
        for (Map.Entry<String, MoPubRewardedEventHandler> entry : handlers.entrySet()) {
            // Reads the handler through get by key; a null value is skipped.
            if ((handler = handlers.get(entry.getKey())) != null) {
                handler.onRewardedVideoCompleted(mopubUnitIdSet, mopubReward);
            }
        }
    }
}
