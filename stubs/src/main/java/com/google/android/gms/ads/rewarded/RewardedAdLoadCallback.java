// Stand-in for the ad SDK's RewardedAdLoadCallback, for running the library here; not the real SDK.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

/** Told of the result of {@link RewardedAd#load}. Both methods do nothing by default. */
public abstract class RewardedAdLoadCallback {

    /**
     * The SDK's RewardedAdLoadCallback inherits these two methods from AdLoadCallback; this stub
     * declares them directly.
     */
    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
