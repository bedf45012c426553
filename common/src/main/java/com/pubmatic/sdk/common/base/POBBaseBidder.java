/*
 * Abstract base that stores the listener, partner config and identifier a bidder needs, leaving
 * requestBid, destroy and the result getters to subclasses. The renderer getters and the revenue
 * share and timeout setters are defaults that a subclass can override.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;

/**
 * Base of the SDK's bidders: holds the listener, the partner configuration and the identifier.
 * A bidder that renders its own ads gives its renderer through the getters.
 */
public abstract class POBBaseBidder<T extends POBAdDescriptor> implements POBBidding<T> {

    /**
     * Protected so subclasses report results through it; null until set, and again after null is
     * passed to the setter.
     */
    @Nullable
    protected POBBidderListener<T> bidderListener;
    @Nullable
    protected POBPartnerConfig partnerConfig;
    @Nullable
    private String identifier;

    @Override
    public void setBidderListener(@Nullable POBBidderListener<T> listener) {
        this.bidderListener = listener;
    }

    public void setPartnerConfig(@Nullable POBPartnerConfig partnerConfig) {
        this.partnerConfig = partnerConfig;
    }

    public void setIdentifier(@Nullable String identifier) {
        this.identifier = identifier;
    }

    @Nullable
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Does nothing in this class; the value is dropped unless a subclass overrides the method.
     */
    public void setRevenueShare(double revenueShare) {
    }

    public void setRequestTimeoutInMs(int timeoutMs) {
    }

    /**
     * Null by default, meaning this bidder gives no banner renderer of its own.
     */
    @Nullable
    public POBBannerRendering getBannerRendering() {
        return null;
    }

    @Nullable
    public POBInterstitialRendering getInterstitialRendering() {
        return null;
    }

    @Nullable
    public POBRewardedAdRendering getRewardedRendering() {
        return null;
    }
}
