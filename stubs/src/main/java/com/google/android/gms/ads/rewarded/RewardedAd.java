// Stand-in for the ad SDK's RewardedAd, for running the library here; not the real SDK.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandInAdServer;

/**
 * A rewarded ad. {@link #load} answers on the main thread: an empty ad unit id fails with
 * {@link StandInAdServer#ERROR_CODE_INVALID_REQUEST}; otherwise onAdLoaded, then (in a later main
 * thread turn, so the listener set in onAdLoaded is told) onAdMetadataChanged. With the bid id
 * key in the custom targeting the metadata holds "AdTitle" = {@link StandInAdServer#LINE_ITEM_SIGNAL}
 * and "AdId" = the bid id; without it "AdTitle" is the ad server's own title. The reward is the request's
 * "reward_type"/"reward_amount" targeting, or {@link RewardItem#DEFAULT_REWARD} when not set.
 */
public class RewardedAd {

    private final String adUnitId;
    private final Bundle metadata;
    private final RewardItem rewardItem;
    private OnAdMetadataChangedListener metadataListener;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private RewardedAd(String adUnitId, Bundle metadata, RewardItem rewardItem) {
        this.adUnitId = adUnitId;
        this.metadata = metadata;
        this.rewardItem = rewardItem;
    }

    public static void load(Context context, String adUnitId, AdRequest request,
                            final RewardedAdLoadCallback callback) {
        if (context == null || StandInAdServer.isEmpty(adUnitId)) {
            final LoadAdError error = new LoadAdError(StandInAdServer.ERROR_CODE_INVALID_REQUEST,
                    "Invalid request: the ad unit id is empty.");
            StandInAdServer.postToMain(() -> callback.onAdFailedToLoad(error));
            return;
        }
        Bundle metadata = new Bundle();
        String bidId = StandInAdServer.winningBidId(request);
        if (bidId != null) {
            metadata.putString(StandInAdServer.METADATA_TITLE_KEY, StandInAdServer.LINE_ITEM_SIGNAL);
            metadata.putString(StandInAdServer.METADATA_BID_ID_KEY, bidId);
        } else {
            metadata.putString(StandInAdServer.METADATA_TITLE_KEY, StandInAdServer.SERVER_AD_TITLE);
        }
        final RewardedAd ad = new RewardedAd(adUnitId, metadata, rewardFrom(request));
        StandInAdServer.postToMain(() -> {
            callback.onAdLoaded(ad);
            StandInAdServer.postToMain(() -> {
                OnAdMetadataChangedListener listener = ad.metadataListener;
                if (listener != null) {
                    listener.onAdMetadataChanged();
                }
            });
        });
    }

    private static RewardItem rewardFrom(AdRequest request) {
        if (request == null) {
            return RewardItem.DEFAULT_REWARD;
        }
        String type = request.getCustomTargetingValue(StandInAdServer.REWARD_TYPE_KEY);
        String amount = request.getCustomTargetingValue(StandInAdServer.REWARD_AMOUNT_KEY);
        if (type == null || amount == null) {
            return RewardItem.DEFAULT_REWARD;
        }
        try {
            return new RewardItem(type, Integer.parseInt(amount.trim()));
        } catch (NumberFormatException e) {
            return RewardItem.DEFAULT_REWARD;
        }
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    /** A copy of the ad's metadata. */
    public Bundle getAdMetadata() {
        return new Bundle(metadata);
    }

    public RewardItem getRewardItem() {
        return rewardItem;
    }

    public void setOnAdMetadataChangedListener(OnAdMetadataChangedListener listener) {
        metadataListener = listener;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        fullScreenContentCallback = callback;
    }

    /**
     * Shows the ad to a user who watches to the end, on the main thread: shown, impression, the
     * reward, dismissed. A second show, or a null activity, fails to show.
     */
    public void show(final Activity activity, final OnUserEarnedRewardListener rewardListener) {
        final boolean alreadyShown = shown;
        if (activity != null) {
            shown = true;
        }
        StandInAdServer.postToMain(() -> {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (activity == null || alreadyShown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(StandInAdServer.ERROR_CODE_INTERNAL,
                            activity == null ? "The activity is null." : "The ad has already been shown."));
                }
                return;
            }
            // Showing, impression, reward and dismissal all run in one main-thread turn, while the
            // real ad reports the dismissal only when the user closes it.
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
            if (rewardListener != null) {
                rewardListener.onUserEarnedReward(rewardItem);
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
