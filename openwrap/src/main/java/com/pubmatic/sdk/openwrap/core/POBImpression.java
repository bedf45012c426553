/*
 * A mutable description of one ad slot in a request. Its ids are fixed at construction, while its
 * flags, position, banner and video objects and install signal are set afterwards by whoever
 * builds the request.
 */
package com.pubmatic.sdk.openwrap.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * One impression of a request: its ids, position, flags, banner and video.
 */
public class POBImpression {

    @NonNull
    private final String id;
    @NonNull
    private final String adUnitId;
    /**
     * The four flags start false until a setter changes them.
     */
    private boolean interstitial;
    private boolean appOpenAd;
    private boolean ctaOverlayEnabled;
    private boolean mraidAppStatusEnabled;
    /**
     * Starts as UNKNOWN rather than null, so getAdPosition returns null only if a caller breaks
     * the NonNull contract of the setter.
     */
    @NonNull
    private POBRequest.AdPosition adPosition = POBRequest.AdPosition.UNKNOWN;
    /**
     * Null until set; nothing here requires one, so an impression may carry a banner, a video,
     * both or neither.
     */
    @Nullable
    private POBBanner banner;
    @Nullable
    private POBVideo video;
    /**
     * Filled by POBAdsHelper.updateAppInstallStatusSignals; stays null until that runs, or when
     * the package lookup fails.
     */
    @Nullable
    private Integer appInstallStatus;

    /**
     * Both ids are stored as given; nothing here checks that they are non-empty.
     */
    public POBImpression(@NonNull String id, @NonNull String adUnitId) {
        this.id = id;
        this.adUnitId = adUnitId;
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getAdUnitId() {
        return adUnitId;
    }

    public boolean isInterstitial() {
        return interstitial;
    }

    public void setInterstitial(boolean interstitial) {
        this.interstitial = interstitial;
    }

    public boolean isAppOpenAd() {
        return appOpenAd;
    }

    public void setAppOpenAd(boolean appOpenAd) {
        this.appOpenAd = appOpenAd;
    }

    public boolean isCtaOverlayEnabled() {
        return ctaOverlayEnabled;
    }

    public void setCtaOverlayEnabled(boolean ctaOverlayEnabled) {
        this.ctaOverlayEnabled = ctaOverlayEnabled;
    }

    public boolean isMRAIDAppStatusEnabled() {
        return mraidAppStatusEnabled;
    }

    public void setMRAIDAppStatusEnabled(boolean enabled) {
        this.mraidAppStatusEnabled = enabled;
    }

    @NonNull
    public POBRequest.AdPosition getAdPosition() {
        return adPosition;
    }

    public void setAdPosition(@NonNull POBRequest.AdPosition adPosition) {
        this.adPosition = adPosition;
    }

    @Nullable
    public POBBanner getBanner() {
        return banner;
    }

    public void setBanner(@Nullable POBBanner banner) {
        this.banner = banner;
    }

    @Nullable
    public POBVideo getVideo() {
        return video;
    }

    public void setVideo(@Nullable POBVideo video) {
        this.video = video;
    }

    /**
     * 1 when the app runs as first installed, 2 once it was updated; null when unknown.
     */
    @Nullable
    public Integer getAppInstallStatus() {
        return appInstallStatus;
    }

    public void setAppInstallStatus(@Nullable Integer appInstallStatus) {
        this.appInstallStatus = appInstallStatus;
    }
}
