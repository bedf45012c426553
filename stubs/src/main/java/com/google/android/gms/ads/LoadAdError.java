// Stand-in for the ad SDK's LoadAdError, for running the library here; not the real SDK.
package com.google.android.gms.ads;

/** The error given when an ad fails to load. */
public class LoadAdError extends AdError {

    /**
     * Takes no response info, domain or cause, unlike the real LoadAdError.
     */
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
