// Stand-in for the ad SDK's OnAdMetadataChangedListener, for running the library here; not the real SDK.
package com.google.android.gms.ads.rewarded;

/** Told when a rewarded ad's metadata is known. */
public interface OnAdMetadataChangedListener {

    void onAdMetadataChanged();
}
