/*
 * A full-screen ad listener that is also told of completion, with the reward if any.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.Nullable;

/**
 * A {@link POBFullScreenAdInteractionListener} that also hears of the reward.
 */
public interface POBRewardedAdInteractionListener extends POBFullScreenAdInteractionListener {

    void trackAdComplete(@Nullable POBReward reward);
}
