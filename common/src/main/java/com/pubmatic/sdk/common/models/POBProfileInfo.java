/*
 * Parses a profile from configuration JSON: build reads the integer fields, hands each partner
 * entry to POBPartnerInfo.build and indexes the results by partner id for lookup. The scalar
 * fields are final, but the partner map is exposed live.
 */
package com.pubmatic.sdk.common.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A profile's configuration, as the bid server gives it:
 * {"pid", "pubid", "versionId", "tmax", "partners": [...]}.
 */
public class POBProfileInfo {

    private final int profileId;
    private final int versionId;
    private final int timeout;
    @NonNull
    private final Map<String, POBPartnerInfo> partners = new HashMap<>();

    private POBProfileInfo(int profileId, int versionId, int timeout) {
        this.profileId = profileId;
        this.versionId = versionId;
        this.timeout = timeout;
    }

    @NonNull
    public static POBProfileInfo build(@NonNull JSONObject json) {
        // optInt yields 0 for any missing field, so an absent "tmax" gives a timeout of 0.
        POBProfileInfo info = new POBProfileInfo(json.optInt("pid"), json.optInt("versionId"), json.optInt("tmax"));
        JSONArray partners = json.optJSONArray("partners");
        for (int i = 0; partners != null && i < partners.length(); i++) {
            POBPartnerInfo partner = POBPartnerInfo.build(partners.optJSONObject(i));
            // Keyed by partner id; if two entries share an id, the later one replaces the earlier.
            info.partners.put(partner.getPubMaticPartnerId(), partner);
        }
        return info;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getVersionId() {
        return versionId;
    }

    /**
     * The network timeout in seconds, 0 when the profile sets none.
     */
    public int getTimeout() {
        return timeout;
    }

    @NonNull
    public Map<String, POBPartnerInfo> getPartnerInfoMap() {
        // The live map, so callers see, and can change, the profile's partners.
        return partners;
    }

    @Nullable
    public POBPartnerInfo getPartnerInfo(@NonNull String partnerId) {
        return partners.get(partnerId);
    }
}
