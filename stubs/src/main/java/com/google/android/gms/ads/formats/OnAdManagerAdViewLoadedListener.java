// Stand-in for the ad SDK's OnAdManagerAdViewLoadedListener, for running the library here; not the real SDK.
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.admanager.AdManagerAdView;

/** Told when an AdLoader has loaded a banner. */
public interface OnAdManagerAdViewLoadedListener {

    void onAdManagerAdViewLoaded(AdManagerAdView adView);
}
