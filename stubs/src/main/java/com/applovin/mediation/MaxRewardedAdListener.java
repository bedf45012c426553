// Stand-in for the ad-network SDK interface com.applovin.mediation.MaxRewardedAdListener, for running the library here; not the real SDK.
package com.applovin.mediation;

/** {@link MaxAdListener} plus the video and reward callbacks of a rewarded ad. */
public interface MaxRewardedAdListener extends MaxAdListener {
    void onRewardedVideoStarted(MaxAd ad);

    void onRewardedVideoCompleted(MaxAd ad);

    void onUserRewarded(MaxAd ad, MaxReward reward);
}
