// Stand-in for the ad-network SDK type com.applovin.mediation.MaxError, for running the library here; not the real SDK.
package com.applovin.mediation;

/**
 * Why a load or a show failed. Codes this stand-in reports: 204 no fill, -5601 invalid load
 * parameters (empty ad unit id, missing ad format), -24 show without a loaded ad.
 */
public interface MaxError {
    int getCode();

    String getMessage();

    String getAdLoadFailureInfo();
}
