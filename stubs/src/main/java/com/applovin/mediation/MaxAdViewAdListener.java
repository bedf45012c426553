// Stand-in for the ad-network SDK interface com.applovin.mediation.MaxAdViewAdListener, for running the library here; not the real SDK.
package com.applovin.mediation;

/** {@link MaxAdListener} plus a banner's expand and collapse. */
public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);

    void onAdCollapsed(MaxAd ad);
}
