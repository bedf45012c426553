// Stand-in for the ad SDK's NativeCustomFormatAd, for running the library here; not the real SDK.
package com.google.android.gms.ads.nativead;

import com.google.android.gms.ads.StandInAdServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An ad of a custom format: text assets by name. Impressions and clicks are recorded so that a
 * test can see them; a click also tells the format's click listener on the main thread.
 */
public class NativeCustomFormatAd {

    /** Told when an AdLoader has loaded a custom format ad. */
    public interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    /** Told when an asset of a custom format ad is clicked. */
    public interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }

    private final String customFormatId;
    private final Map<String, CharSequence> texts;
    private final OnCustomClickListener clickListener;
    private int impressionCount;
    private final List<String> clickedAssets = new ArrayList<>();
    private boolean destroyed;

    /**
     * This is a public constructor, whereas the real NativeCustomFormatAd is an interface that
     * only the SDK implements.
     */
    public NativeCustomFormatAd(String customFormatId, Map<String, CharSequence> texts,
                                OnCustomClickListener clickListener) {
        this.customFormatId = customFormatId;
        this.texts = new HashMap<>(texts);
        this.clickListener = clickListener;
    }

    public String getCustomFormatId() {
        return customFormatId;
    }

    /** The text asset of that name, or null. */
    public CharSequence getText(String assetName) {
        return texts.get(assetName);
    }

    public void recordImpression() {
        if (!destroyed) {
            impressionCount++;
        }
    }

    public void performClick(final String assetName) {
        if (destroyed) {
            return;
        }
        clickedAssets.add(assetName);
        // With no click listener the click is only recorded, whereas the real SDK then handles the
        // click-through itself.
        if (clickListener != null) {
            StandInAdServer.postToMain(() -> clickListener.onCustomClick(this, assetName));
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isImpressionRecorded() {
        return impressionCount > 0;
    }

    public int getImpressionCount() {
        return impressionCount;
    }

    /** Asset names passed to performClick, in order. */
    public List<String> getClickedAssets() {
        return Collections.unmodifiableList(clickedAssets);
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
