// Stand-in for the ad SDK's AdManagerAdView, for running the library here; not the real SDK.
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

/**
 * The view of a loaded banner. Its ad size is the first of the sizes requested. The first time
 * it is attached to a window it records an impression and tells its AdListener.
 */
public class AdManagerAdView extends FrameLayout {

    private String adUnitId;
    private AdSize[] adSizes;
    private AdListener adListener;
    private AppEventListener appEventListener;
    private boolean impressionRecorded;
    private boolean destroyed;

    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        // The id can be set again here, while the real view throws IllegalStateException when the
        // ad unit id is set a second time.
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSizes(AdSize... adSizes) {
        // A null or empty array is accepted here, while the real view throws
        // IllegalArgumentException when it is given no size.
        this.adSizes = adSizes;
    }

    /** The size of the loaded ad: the first requested size, or null. */
    public AdSize getAdSize() {
        return adSizes != null && adSizes.length > 0 ? adSizes[0] : null;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setAppEventListener(AppEventListener appEventListener) {
        this.appEventListener = appEventListener;
    }

    /** Used by the stand-in's loader: the creative fires an app event. Nothing after destroy(). */
    public void dispatchAppEvent(String name, String data) {
        if (!destroyed && appEventListener != null) {
            appEventListener.onAppEvent(name, data);
        }
    }

    public boolean isImpressionRecorded() {
        return impressionRecorded;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        appEventListener = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!destroyed && !impressionRecorded) {
            impressionRecorded = true;
            if (adListener != null) {
                adListener.onAdImpression();
            }
        }
    }
}
