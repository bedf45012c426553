/*
 * Immutable description of one partner of a profile's configuration, made by build from JSON or
 * directly by the constructor; the slot mappings list is held as given, not copied.
 */
package com.pubmatic.sdk.common.models;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One partner of a profile's configuration: its id, name, slot mappings and revenue share.
 */
public class POBPartnerInfo {

    @NonNull
    private final String partnerId;
    @Nullable
    private final String name;
    @NonNull
    private final List<Map<String, String>> slotInfoMappings;
    private final double revShare;

    public POBPartnerInfo(@NonNull String partnerId, @Nullable String name,
                          @NonNull List<Map<String, String>> slotInfoMappings, double revShare) {
        this.partnerId = partnerId;
        this.name = name;
        this.slotInfoMappings = slotInfoMappings;
        this.revShare = revShare;
    }

    /**
     * Reads a partner of the configuration: {"id", "name", "rev_share", "slots": [{key: value}]}.
     */
    @NonNull
    public static POBPartnerInfo build(@NonNull JSONObject json) {
        List<Map<String, String>> slots = new ArrayList<>();
        // A missing or non-array "slots" gives an empty mapping list.
        JSONArray slotArray = json.optJSONArray("slots");
        for (int i = 0; slotArray != null && i < slotArray.length(); i++) {
            JSONObject slot = slotArray.optJSONObject(i);
            Map<String, String> slotMap = new HashMap<>();
            for (Iterator<String> keys = slot.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString stores every value as text, so a numeric 5 becomes "5".
                slotMap.put(key, slot.optString(key));
            }
            slots.add(slotMap);
        }
        // A missing "name" stays null through the explicit fallback, and a missing "rev_share"
        // gives 0; e.g. {"id":"9","slots":[{"a":"b"}]} gives id "9", name null, one mapping {a=b}
        // and revShare 0.
        return new POBPartnerInfo(json.optString("id"), json.optString("name", null), slots,
                json.optDouble("rev_share", 0));
    }

    @NonNull
    public String getPubMaticPartnerId() {
        return partnerId;
    }

    @Nullable
    public String getName() {
        return name;
    }

    @NonNull
    public List<Map<String, String>> getSlotInfoMappings() {
        return slotInfoMappings;
    }

    public double getRevShare() {
        return revShare;
    }
}
