/*
 * Per-format partner configuration: the format is fixed at construction, and partner extras are
 * kept in a map keyed by each extra's partner id.
 */
package com.pubmatic.sdk.common.base;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBPartnerExtra;

import java.util.HashMap;
import java.util.Map;

/**
 * The ad format that a partner serves and the extras the app gives for each partner.
 */
public class POBPartnerConfig {

    public enum AdFormat {
        BANNER,
        INTERSTITIAL,
        REWARDED
    }

    @NonNull
    private final AdFormat adFormat;
    @NonNull
    private final Map<String, POBPartnerExtra> partnerExtras = new HashMap<>();

    public POBPartnerConfig(@NonNull AdFormat adFormat) {
        this.adFormat = adFormat;
    }

    @NonNull
    public AdFormat getAdFormat() {
        return adFormat;
    }

    public void addPartnerExtra(@NonNull POBPartnerExtra extra) {
        // Keyed by getPartnerId, so adding a second extra with the same id replaces the first.
        partnerExtras.put(extra.getPartnerId(), extra);
    }

    @Nullable
    public POBPartnerExtra getPartnerExtra(@NonNull String partnerId) {
        // Null when no extra was added for that partner.
        return partnerExtras.get(partnerId);
    }
}
