// Stand-in for the ad-network SDK type com.applovin.mediation.MaxReward, for running the library here; not the real SDK.
package com.applovin.mediation;

/** The reward a rewarded ad grants, with its label and amount. */
public interface MaxReward {
    String getLabel();

    int getAmount();
}
