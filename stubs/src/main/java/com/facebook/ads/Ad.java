// Stand-in for the ad-network SDK type com.facebook.ads.Ad, for running the library here; not the real SDK.
package com.facebook.ads;

/** An ad of this network: a banner view or an interstitial. */
public interface Ad {

    /** Collects what one load needs: the bid payload (and, in the subtypes, the listener). */
    interface LoadConfigBuilder {
        LoadConfigBuilder withBid(String bid);

        LoadAdConfig build();
    }

    /** The settings of one load, made by a {@link LoadConfigBuilder}. */
    interface LoadAdConfig {
    }
}
