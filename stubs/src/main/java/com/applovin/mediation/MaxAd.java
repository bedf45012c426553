// Stand-in for the ad-network SDK type com.applovin.mediation.MaxAd, for running the library here; not the real SDK.
package com.applovin.mediation;

/** A loaded ad. */
public interface MaxAd {
    /**
     * What one impression of this ad earns, in currency units per impression (not per thousand).
     * In this stand-in it is the "revenue" extra parameter of the load (see the ad classes in
     * com.applovin.mediation.ads).
     */
    double getRevenue();
}
