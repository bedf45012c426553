/*
 * Process-wide store that passes a bid and its forwarder from the event handler that requests a
 * MoPub ad to the custom event MoPub later builds. Entries are keyed by ad unit id, so a unit
 * holds at most one pending config. Popping removes the config, so each one is taken at most once.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.openwrap.core.POBBid;
import com.pubmatic.sdk.openwrap.core.POBFullScreenAdInteractionListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds, per MoPub ad unit id, the OpenWrap bid of a pending request and the forwarder that stands
 * for its ad, until the custom event that MoPub loads takes them.
 */
class POBMPBidCacheService {

    /**
     * Created on the first getInstance; the synchronized getter keeps two threads from making two
     * stores.
     */
    @Nullable
    private static POBMPBidCacheService instance = null;

    /**
     * Wrapped so that each put and remove is atomic on its own.
     */
    @NonNull
    private final Map<String, BidConfig> configs = Collections.synchronizedMap(new HashMap<>());

    private POBMPBidCacheService() {}

    @NonNull
    public static synchronized POBMPBidCacheService getInstance() {
        if (instance == null) {
            instance = new POBMPBidCacheService();
        }
        return instance;
    }

    /**
     * Stores the config of the ad unit, replacing the one stored before.
     */
    void storeConfig(@NonNull String adUnitId, @NonNull BidConfig config) {
        configs.put(adUnitId, config);
    }

    /**
     * Removes and returns the config of the ad unit, or null when none is stored.
     */
    @Nullable
    BidConfig popStoredConfig(@NonNull String adUnitId) {
        // Because the config is removed, a second custom event for the same unit finds null until
        // requestAd stores a new config.
        return configs.remove(adUnitId);
    }

    /**
     * The bid of a request and the forwarder (proxy) of its ad.
     */
    static class BidConfig {
        @NonNull
        private final POBBid bid;
        /**
         * Typed as the full-screen interaction listener, so any forwarder of that type fits; the
         * rewarded handler stores its POBMPRewardedForwarder here.
         */
        @NonNull
        private final POBFullScreenAdInteractionListener proxy;

        BidConfig(@NonNull POBBid bid, @NonNull POBFullScreenAdInteractionListener proxy) {
            this.bid = bid;
            this.proxy = proxy;
        }

        @NonNull
        POBBid getBid() {
            return bid;
        }

        @NonNull
        POBFullScreenAdInteractionListener getProxy() {
            return proxy;
        }
    }
}
