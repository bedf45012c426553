/*
 * Callbacks that a rewarded ad's ad server event handler makes into the ad. First the handler
 * pulls the bids for its request through getBidsProvider. It then reports the outcome: a partner
 * win by bid id, an ad server win, or a load failure. After that it forwards the display events, a
 * show failure and the earned reward of the ad server's ad.
 */
package com.pubmatic.sdk.rewardedad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.base.POBBidsProvider;
import com.pubmatic.sdk.openwrap.core.POBReward;

/**
 * Hears from a rewarded ad's ad server event handler: who won, and the events of the ad
 * server's ad.
 */
public interface POBRewardedAdEventListener {

    /**
     * Gives the provider of the bids whose targeting goes into the ad server request.
     *
     * @return the bids provider, or null
     */
    @Nullable
    POBBidsProvider getBidsProvider();

    /**
     * The library's line item won.
     *
     * @param bidId id of the winning bid
     */
    void onOpenWrapPartnerWin(@NonNull String bidId);

    /**
     * The ad server's own ad won.
     */
    void onAdServerWin();

    /**
     * The ad server request failed.
     *
     * @param error the mapped error
     */
    void onFailedToLoad(@NonNull POBError error);

    /**
     * The ad server's ad could not be shown.
     *
     * @param error the mapped error
     */
    void onFailedToShow(@NonNull POBError error);

    /**
     * These four display events carry no arguments, unlike the failure and reward callbacks, which
     * pass an error or the reward.
     */
    void onAdOpened();

    void onAdClosed();

    void onAdImpression();

    void onAdClick();

    /**
     * The user earned the ad server's reward.
     *
     * @param reward the reward
     */
    void onReceiveReward(@NonNull POBReward reward);
}
