package com.pubmatic.sdk.rewardedad;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBReward;
import com.pubmatic.sdk.openwrap.core.POBRewardedAdInteractionListener;

import java.util.List;
import java.util.Map;

/**
 * An ad server event handler of a rewarded ad: asks its ad server for an ad, with the winning
 * bid's targeting, reports who won to its {@link POBRewardedAdEventListener} and shows the ad
 * server's ad.
 */
public abstract class POBRewardedAdEvent {

    /**
     * Sets the listener that supplies the bids and hears the ad server's events.
     *
     * @param listener the rewarded ad's event listener
     */
    public abstract void setEventListener(@NonNull POBRewardedAdEventListener listener);

    /**
     * Gives the renderer of the named bidder, or null when the ad server renders.
     *
     * @param bidder name of the winning bidder
     * @return the renderer, or null
     */
    @Nullable
    public abstract POBRewardedAdRendering getRenderer(@NonNull String bidder);

    /**
     * Shows the ad server's loaded ad.
     */
    public abstract void show();

    /**
     * Gives the listener that tracks the interactions with the ad server's ad, if any.
     *
     * @return the interaction listener, or null
     */
    @Nullable
    public abstract POBRewardedAdInteractionListener getAdInteractionListener();

    /**
     * Gives the rewards the ad server offers.
     *
     * @return the rewards, or null
     */
    @Nullable
    public abstract List<POBReward> getAdServerRewards();

    /**
     * Hands the app's custom data to the ad server.
     *
     * @param customData the custom data, or null
     */
    public abstract void setCustomData(@Nullable Map<String, Object> customData);

    /**
     * Gives the ad server's settings for the rewarded ad.
     *
     * @return the settings, or null
     */
    @Nullable
    public abstract Map<String, String> getAdServerConfig();

    /**
     * Gives the reward of the loaded ad.
     *
     * @return the reward, or null
     */
    @Nullable
    public abstract POBReward getSelectedReward();

    /**
     * Asks the ad server for an ad, with the targeting of the given winning bid.
     *
     * @param bid the winning bid, or null
     */
    public abstract void requestAd(@Nullable POBBid bid);

    /**
     * Drops the listener and the loaded ad.
     */
    public abstract void destroy();
}
