/*
 * Joins an OpenWrap rewarded ad to a MoPub rewarded ad unit. requestAd resets the per-request
 * state and registers with the dispatcher. For a bid, it stores the bid and a new forwarder in the
 * bid cache under the ad unit id. It then loads the MoPub ad with the bids provider's targeting as
 * keywords. MoPub's callbacks return through the package-private on… methods: load success becomes
 * a partner or ad server win, and MoPub error codes are converted by POBMPUtils. setEventListener
 * must come before requestAd, or the load is skipped with a warning.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import android.app.Activity;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mopub.common.MoPubReward;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubRewardedAds;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrap.core.POBRewardedAdInteractionListener;
import com.pubmatic.sdk.rewardedad.POBRewardedAdEvent;
import com.pubmatic.sdk.rewardedad.POBRewardedAdEventListener;

import org.json.JSONObject;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of {@link POBRewardedAdEvent} that makes the MoPub rewarded ad request with
 * the OpenWrap bid's targeting as keywords. MoPub's events for its ad unit arrive through
 * {@link POBMPRewardedAdDispatcher}; when the OpenWrap line item wins, MoPub loads
 * {@link POBMPRewardedCustomEvent}, which takes the bid and the forwarder stored here.
 */
public class MoPubRewardedEventHandler extends POBRewardedAdEvent {

    // Tag for logging.
    private static final String TAG = "MoPubRewardedEventHandler";

    /**
     * Set at construction and cleared by destroy; it is used only as the context of MoPub's load.
     */
    @Nullable
    private Activity activity;

    /**
     * Key for the dispatcher registration, the bid cache entry and every MoPub call, and the
     * filter that keeps other ad units' rewards out.
     */
    @NonNull
    private final String adUnitId;

    /**
     * While null, requestAd only resets the bid and forwarder, and every MoPub callback below is
     * ignored.
     */
    @Nullable
    private POBRewardedAdEventListener eventListener;

    /**
     * Bid of the current request, marked won by the custom event when the OpenWrap line item wins.
     */
    @Nullable
    private POBBid bid;

    /**
     * Forwarder of the current request, through which the OpenWrap ad reports to MoPub.
     */
    @Nullable
    private POBMPRewardedForwarder forwarder;

    /**
     * Custom data passed to MoPub when its ad is shown.
     */
    @Nullable
    private String customData;

    static {
        POBMPUtils.logVersions(TAG);
    }

    /**
     * Constructs an event handler for MoPub.
     *
     * @param activity The activity that is loading the rewarded ad.
     * @param adUnitId The MoPub ad unit id of the rewarded ad to load.
     */
    public MoPubRewardedEventHandler(@NonNull Activity activity, @NonNull String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    @Override
    public void setEventListener(@NonNull POBRewardedAdEventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Nullable
    @Override
    public POBRewardedAdRendering getRenderer(@NonNull String bidder) {
        return null;
    }

    @MainThread
    @Override
    public void show() {
        // Without a loaded ad MoPub reports EXPIRED, which reaches the listener as a show failure.
        MoPubRewardedAds.showRewardedAd(adUnitId, customData);
    }

    @Nullable
    @Override
    public POBRewardedAdInteractionListener getAdInteractionListener() {
        // Null before the first requestAd with a bid, after a request without one, and after
        // destroy; the host reports the OpenWrap ad's events through it.
        return forwarder;
    }

    @Nullable
    @Override
    public List<POBReward> getAdServerRewards() {
        // No ad server rewards, config or selected reward are offered; MoPub's reward reaches the
        // host only through onRewardedVideoCompleted.
        return null;
    }

    /**
     * MoPub takes one custom data string: the map is passed on as its JSON text.
     */
    @Override
    public void setCustomData(@Nullable Map<String, Object> customData) {
        // A null or empty map clears the data; a map of user to u1 becomes the text {"user":"u1"},
        // which MoPub later receives on show.
        this.customData = customData == null || customData.isEmpty() ? null : new JSONObject(customData).toString();
        // The forwarder of a request already made gets the new text too, so data set after
        // requestAd still reaches it.
        if (forwarder != null) {
            forwarder.setCustomData(this.customData);
        }
    }

    @Nullable
    @Override
    public Map<String, String> getAdServerConfig() {
        return null;
    }

    @Nullable
    @Override
    public POBReward getSelectedReward() {
        return null;
    }

    @Override
    public void requestAd(@Nullable POBBid bid) {
        // The bid and forwarder are replaced on every call, so nothing of an earlier request
        // survives even when the listener check returns early.
        this.bid = bid;
        forwarder = null;
        if (eventListener == null) {
            POBLog.warn(TAG, "Can not call load, Event listener is not available.");
            return;
        }
        // Registered before the load, so the callbacks of this load can reach this handler through
        // the dispatcher.
        POBMPRewardedAdDispatcher.getInstance().register(adUnitId, this);
        StringBuilder keywords = new StringBuilder();
        if (bid != null) {
            // Only a bid gets a forwarder and a cache entry; the entry replaces any earlier one of
            // this ad unit and waits for the custom event to pop it.
            forwarder = new POBMPRewardedForwarder(adUnitId);
            forwarder.setCustomData(customData);
            POBMPBidCacheService.getInstance().storeConfig(adUnitId, new POBMPBidCacheService.BidConfig(bid, forwarder));
            // Targeting comes from the listener's bids provider, not from the bid itself; a null
            // provider or null map leaves the keywords empty.
            POBBidsProvider bidsProvider = eventListener.getBidsProvider();
            Map<String, String> targeting = bidsProvider != null ? bidsProvider.getTargetingInfo() : null;
            if (targeting != null) {
                for (Map.Entry<String, String> entry : targeting.entrySet()) {
                    // Entries are joined as key:value with commas between them, in the map's
                    // iteration order; for example, pwtsid=b1 gives pwtsid:b1, and two entries
                    // give a:1,b:2.
                    if (keywords.length() > 0) {
                        keywords.append(',');
                    }
                    keywords.append(entry.getKey()).append(':').append(entry.getValue());
                }
            }
        }
        POBLog.debug(TAG, "Keywords sent in ad server request: %s", keywords);
        // An empty keyword string goes to MoPub as null, which is always the case for a request
        // without a bid.
        MoPubRewardedAds.loadRewardedAd(activity, adUnitId, keywords.length() > 0 ? keywords.toString() : null);
    }

    @Override
    public void destroy() {
        // Neither the dispatcher registration nor a stored cache entry is touched; with the
        // listener null, later MoPub callbacks do nothing.
        eventListener = null;
        activity = null;
        bid = null;
        forwarder = null;
    }

    /**
     * MoPub loaded some ad for this unit; which side won is read from the bid's won flag.
     */
    void onRewardedVideoLoadSuccess() {
        if (eventListener != null) {
            // The custom event marks the bid won when MoPub loads the OpenWrap line item.
            if (bid != null && bid.hasWon()) {
                POBLog.info(TAG, "OpenWrap Partner Won.");
                eventListener.onOpenWrapPartnerWin(bid.getId());
            } else {
                POBLog.info(TAG, "Ad Server Won.");
                eventListener.onAdServerWin();
            }
        }
    }

    /**
     * For example, NETWORK_INVALID_STATE becomes error 1001, whose message carries the code's
     * name.
     */
    void onRewardedVideoLoadFailure(@NonNull MoPubErrorCode errorCode) {
        if (eventListener != null) {
            eventListener.onFailedToLoad(POBMPUtils.convertMoPubError(errorCode));
        }
    }

    /**
     * MoPub's start of playback reaches the host as the ad opening.
     */
    void onRewardedVideoStarted() {
        if (eventListener != null) {
            eventListener.onAdOpened();
        }
    }

    /**
     * Playback errors are show failures: EXPIRED maps to 1011 and AD_SHOW_ERROR to 1006.
     */
    void onRewardedVideoPlaybackError(@NonNull MoPubErrorCode errorCode) {
        if (eventListener != null) {
            eventListener.onFailedToShow(POBMPUtils.convertMoPubError(errorCode));
        }
    }

    void onRewardedVideoClicked() {
        if (eventListener != null) {
            eventListener.onAdClick();
        }
    }

    void onRewardedVideoClosed() {
        if (eventListener != null) {
            eventListener.onAdClosed();
        }
    }

    /**
     * The dispatcher hands every completion to every handler: only one of this ad unit is taken.
     */
    void onRewardedVideoCompleted(@NonNull Set<String> adUnitIds, @NonNull MoPubReward reward) {
        // A completion for unit1 with MoPub's label and amount, for example 10 coins, becomes a
        // POBReward only in the handler whose adUnitId is unit1.
        if (eventListener != null && adUnitIds.contains(adUnitId)) {
            eventListener.onReceiveReward(new POBReward(reward.getLabel(), reward.getAmount()));
        }
    }
}
