/*
 * Mutable holder of request settings shared through POBInstanceProvider; the three privacy fields
 * are boxed so null can mean the app never set them, as distinct from an explicit true or false.
 */
package com.pubmatic.sdk.common;

import androidx.annotation.Nullable;

/**
 * The app's privacy and behaviour settings that the requests carry.
 */
public class POBSDKConfig {

    @Nullable
    private String gdprConsent;
    @Nullable
    private Boolean gdprApplies;
    @Nullable
    private Boolean coppa;
    private boolean useInternalBrowser;
    /**
     * Defaults to true, so the advertising id is allowed until the app turns it off;
     * useInternalBrowser, by contrast, starts false.
     */
    private boolean allowAdvertisingId = true;

    @Nullable
    public String getGdprConsent() {
        return gdprConsent;
    }

    public void setGdprConsent(@Nullable String gdprConsent) {
        this.gdprConsent = gdprConsent;
    }

    @Nullable
    public Boolean getGdprApplies() {
        return gdprApplies;
    }

    public void setGdprApplies(@Nullable Boolean gdprApplies) {
        this.gdprApplies = gdprApplies;
    }

    @Nullable
    public Boolean getCoppa() {
        return coppa;
    }

    public void setCoppa(@Nullable Boolean coppa) {
        this.coppa = coppa;
    }

    public boolean isUseInternalBrowser() {
        return useInternalBrowser;
    }

    public void setUseInternalBrowser(boolean useInternalBrowser) {
        this.useInternalBrowser = useInternalBrowser;
    }

    public boolean isAllowAdvertisingId() {
        return allowAdvertisingId;
    }

    public void setAllowAdvertisingId(boolean allowAdvertisingId) {
        this.allowAdvertisingId = allowAdvertisingId;
    }
}
