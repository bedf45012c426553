package com.pubmatic.sdk.maxbidder;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.applovin.mediation.MaxAdFormat;
import com.pubmatic.sdk.common.POBAdSize;
import com.pubmatic.sdk.common.base.POBAdRequest;
import com.pubmatic.sdk.common.base.POBBidding;
import com.pubmatic.sdk.common.base.POBPartnerConfig;
import com.pubmatic.sdk.common.base.POBPartnerInstantiator;
import com.pubmatic.sdk.common.log.POBLog;
import com.pubmatic.sdk.common.models.POBPartnerInfo;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBTrackerHandling;
import com.pubmatic.sdk.common.ui.POBBannerRendering;
import com.pubmatic.sdk.common.ui.POBInterstitialRendering;
import com.pubmatic.sdk.common.ui.POBRewardedAdRendering;
import com.pubmatic.sdk.common.utility.POBUtils;
import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBImpression;
import com.pubmatic.sdk.openwrap.core.POBRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Implements POBPartnerInstantiator for AppLovin MAX, providing the bidder and the renderers
 * for banner, interstitial and rewarded ads.
 */
class MaxPartnerInstantiator implements POBPartnerInstantiator<POBBid> {

    @Nullable
    private POBMAXBanner banner;

    @Nullable
    private POBMAXInterstitial interstitial;

    @Nullable
    private POBMAXRewardedAd rewardedAd;

    @NonNull
    private final POBBidding<POBBid> bidding;

    /**
     * Private constructor storing the bidder which is returned by {@link #getBidder()}.
     *
     * @param bidding - Instance of {@link POBBidding }.
     */
    private MaxPartnerInstantiator(@NonNull POBBidding<POBBid> bidding) {
        this.bidding = bidding;
    }

    /**
     * Static method to create an instance of MaxPartnerInstantiator for the first slot defined
     * for the Max partner in partner info.
     * If any validation error occurred the returned instantiator will be null.
     *
     * @param context context of the activity.
     * @param adRequest current ad request instance.
     * @param partnerInfo Instance of {@link POBPartnerInfo} for max partner.
     * @param partnerConfig partner config for Max event handler.
     * @return Instance of {@link MaxPartnerInstantiator}
     */
    @Nullable
    static MaxPartnerInstantiator createInstantiator(@NonNull Context context, @NonNull POBAdRequest adRequest,
                                                     @NonNull POBPartnerInfo partnerInfo, @Nullable POBPartnerConfig partnerConfig) {
        // Stays null unless one ad-format branch passes every check below, so any validation
        // failure makes the method return null.
        MaxPartnerInstantiator instantiator = null;
        Map<String, String> slotInfo = null;

        String partnerName = partnerInfo.getName();
        Activity activity = null;
        // Every failed check adds a message and validation continues, so all problems are logged
        // together at the end.
        List<String> messages = new ArrayList<>();

        // Each format branch needs an Activity, so a non-Activity context always yields a null
        // instantiator.
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            messages.add("Invalid activity context");
        }

        // With no config the format stays null, matches no branch, and no instantiator is built.
        POBPartnerConfig.AdFormat adFormat = null;
        if (partnerConfig != null) {
            adFormat = partnerConfig.getAdFormat();
        } else {
            messages.add("Partner config is not available.");
        }

        List<Map<String, String>> slotInfoList = partnerInfo.getSlotInfoMappings();

        if (slotInfoList != null && !slotInfoList.isEmpty()) {
            // Only the first slot mapping is used; any further mappings are ignored.
            slotInfo = slotInfoList.get(0);
            String slotUnitId = slotInfo.get("maxAdUnitID");
            if (POBUtils.isNullOrEmpty(slotUnitId)) {
                // An empty id is turned into null so the branch null checks reject it.
                slotUnitId = null;
                messages.add("Missing max ad unit id in partner info");
            }

            String openWrapImpressionId = null;
            // adRequest must be a POBRequest, or this cast throws ClassCastException. Only the
            // first impression's id is used.
            POBImpression[] impressions = ((POBRequest) adRequest).getImpressions();
            if (impressions != null && impressions.length > 0 && !POBUtils.isNullOrEmpty(impressions[0].getId())) {
                openWrapImpressionId = impressions[0].getId();
            } else {
                messages.add("Invalid impression id in request");
            }

            // Get the Ad Size information from slotInfo Map.
            String adSizeString = slotInfo.get("adSize");

            POBAdSize size = null;
            MaxAdFormat format = null;
            // If the size string cannot be parsed, size stays null and no branch builds an
            // instantiator.
            if (adSizeString != null && !POBUtils.isNullOrEmpty(adSizeString)) {
                size = POBUtils.getOWAdSize(adSizeString);
                // A MAX ad format is derived only for banners; interstitial and rewarded need just
                // a parsed size.
                if (POBPartnerConfig.AdFormat.BANNER.equals(adFormat)
                        && size != null) {
                    format = POBMAXHelper.getAdFormat(size);
                    if (format == null) {
                        messages.add("Max banner doesn't support ad size: " + size.toString());
                    }
                }
            } else {
                messages.add("AdSize is not available");
            }

            // A static price is required only for banners.
            if (POBPartnerConfig.AdFormat.BANNER.equals(adFormat)) {
                String staticPriceString = slotInfo.get("staticPrice");
                Double staticPrice = null;

                if (!POBUtils.isNullOrEmpty(staticPriceString)) {
                    try {
                        // For example "0.5" parses to 0.5; a non-numeric value leaves staticPrice
                        // null and blocks the banner.
                        staticPrice = Double.parseDouble(staticPriceString);
                    } catch (NumberFormatException e) {
                        messages.add("Invalid static price in partner info");
                    }
                } else {
                    messages.add("Missing static price in partner info");
                }

                // A null partner name blocks creation without adding a message.
                if (activity != null && slotUnitId != null && staticPrice != null && openWrapImpressionId != null &&
                        size != null && format != null && partnerName != null) {
                    POBMAXBanner bannerAd = new POBMAXBanner(activity, slotUnitId, staticPrice, size, openWrapImpressionId, partnerName);
                    instantiator = new MaxPartnerInstantiator(bannerAd);
                    // The same banner object is the bidder and the source of the banner renderer.
                    instantiator.banner = bannerAd;
                    bannerAd.setPartnerConfig(partnerConfig);
                    bannerAd.setIdentifier(partnerInfo.getPubMaticPartnerId());
                    bannerAd.setRevenueShare(partnerInfo.getRevShare());
                    // Banner requests time out after 10000 ms (10 s); interstitial and rewarded
                    // allow 30000 ms (30 s).
                    bannerAd.setRequestTimeoutInMs(10000);
                }
            } else if (POBPartnerConfig.AdFormat.INTERSTITIAL.equals(adFormat)) {
                if (activity != null  && slotUnitId != null && openWrapImpressionId != null &&
                        size != null && partnerName != null) {
                    POBMAXInterstitial interstitialAd = new POBMAXInterstitial(activity, slotUnitId, openWrapImpressionId, size, partnerName);
                    instantiator = new MaxPartnerInstantiator(interstitialAd);
                    instantiator.interstitial = interstitialAd;
                    interstitialAd.setPartnerConfig(partnerConfig);
                    interstitialAd.setIdentifier(partnerInfo.getPubMaticPartnerId());
                    interstitialAd.setRevenueShare(partnerInfo.getRevShare());
                    interstitialAd.setRequestTimeoutInMs(30000);
                }
            } else if (POBPartnerConfig.AdFormat.REWARDED.equals(adFormat)) {
                if (activity != null  && slotUnitId != null && openWrapImpressionId != null &&
                        size != null && partnerName != null) {
                    POBMAXRewardedAd rewardedAd = new POBMAXRewardedAd(activity, slotUnitId, openWrapImpressionId, size, partnerName);
                    instantiator = new MaxPartnerInstantiator(rewardedAd);
                    instantiator.rewardedAd = rewardedAd;
                    rewardedAd.setPartnerConfig(partnerConfig);
                    rewardedAd.setIdentifier(partnerInfo.getPubMaticPartnerId());
                    rewardedAd.setRevenueShare(partnerInfo.getRevShare());
                    rewardedAd.setRequestTimeoutInMs(30000);
                }
            }
        } else {
            messages.add("Unable to find partner info");
        }

        if (!messages.isEmpty()) {
            // Slot info is logged only when a mapping was picked, before the collected messages.
            if (slotInfo != null) {
                POBLog.error("POBMAXPartnerInstantiator","Partner : %s contains invalid values in slot info : %s",
                        partnerName, slotInfo.toString());
            }
            POBLog.error("POBMAXPartnerInstantiator", messages.toString());
        }
        return instantiator;
    }

    /**
     * @return Instance of {@link POBBidding } created for this partner.
     */
    @Nullable
    public POBBidding<POBBid> getBidder() {
        // This is the ad object passed to the constructor, so it is never null here.
        return bidding;
    }

    /**
     * Returns the instance of POBRewardedAdRendering if bidder requested for RewardedAd Ad
     * else returns null.
     *
     * @param bid - Instance of {@link POBBid} which selected by SDK.
     * @return Instance of POBRewardedAdRendering.
     */
    @Nullable
    @Override
    public POBRewardedAdRendering getRewardedAdRenderer(@Nullable POBBid bid) {
        // Set only for the rewarded format; the bid argument is not used.
        return rewardedAd != null ? rewardedAd.getRewardedRendering() : null;
    }

    /**
     * Returns the instance of POBInterstitialRendering if bidder requested for Interstitial Ad
     * else returns null.
     *
     * @param bid - Instance of {@link POBBid} which selected by SDK.
     * @return Instance of POBInterstitialRendering.
     */
    @Nullable
    @Override
    public POBInterstitialRendering getInterstitialRenderer(@Nullable POBBid bid) {
        // Set only for the interstitial format; the bid argument is not used.
        return interstitial != null ? interstitial.getInterstitialRendering() : null;
    }

    /**
     * Returns the instance of POBBannerRendering if bidder requested for Banner Ad
     * else returns null.
     *
     * @param bid - Instance of {@link POBBid} which selected by SDK.
     * @return Instance of POBBannerRendering.
     */
    @Nullable
    @Override
    public POBBannerRendering getBannerRenderer(@Nullable POBBid bid) {
        // Set only for the banner format; the bid argument is not used.
        return banner != null ? banner.getBannerRendering() : null;
    }

    /**
     * No tracker handler is provided for this partner.
     *
     * @return always null.
     */
    @Nullable
    public POBTrackerHandling getTrackerHandler(@NonNull POBNetworkHandler networkHandler, @NonNull List<POBBid> bids) {
        return null;
    }
}
