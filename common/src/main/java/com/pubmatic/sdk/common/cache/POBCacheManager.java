/*
 * In-memory store shared through POBInstanceProvider: profile configurations sit in a concurrent
 * map keyed by profile id, while raw received and rendered bids go into lists guarded by this
 * object's lock. Both lists only grow, and the getters return copies, so callers iterate a
 * snapshot that later saves do not change.
 */
package com.pubmatic.sdk.common.cache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.models.POBProfileInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the profiles' configurations that initialization fetched, and the bids received and rendered.
 */
public class POBCacheManager {

    @NonNull
    private final Map<String, POBProfileInfo> profiles = new ConcurrentHashMap<>();
    @NonNull
    private final List<JSONObject> receivedBids = new ArrayList<>();
    @NonNull
    private final List<JSONObject> renderedBids = new ArrayList<>();

    public void setProfileInfo(@NonNull String profileId, @NonNull POBProfileInfo profileInfo) {
        // Replaces any earlier profile stored under the same id; ConcurrentHashMap rejects a null
        // id or profile with NullPointerException.
        profiles.put(profileId, profileInfo);
    }

    @Nullable
    public POBProfileInfo getProfileInfo(@NonNull String profileId) {
        return profiles.get(profileId);
    }

    public synchronized void saveReceivedBid(@NonNull JSONObject rawBid) {
        receivedBids.add(rawBid);
    }

    public synchronized void saveRenderedBid(@NonNull JSONObject rawBid) {
        renderedBids.add(rawBid);
    }

    @NonNull
    public synchronized List<JSONObject> getReceivedBids() {
        return new ArrayList<>(receivedBids);
    }

    @NonNull
    public synchronized List<JSONObject> getRenderedBids() {
        return new ArrayList<>(renderedBids);
    }
}
