/*
 * Extends the full-screen renderer callbacks with onReceiveReward, which hands the earned
 * POBReward to the listener.
 */
package com.pubmatic.sdk.common.ui;

import androidx.annotation.NonNull;

import com.pubmatic.sdk.openwrap.core.POBReward;

/**
 * Receives the events of a rewarded renderer, the reward among them.
 */
public interface POBRewardedAdRendererListener extends POBInterstitialRendererListener {

    void onReceiveReward(@NonNull POBReward reward);
}
