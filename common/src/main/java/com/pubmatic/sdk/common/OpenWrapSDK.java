/*
 * Sends one config request per profile id, parses each response into profile info and stores it in
 * the shared cache manager, keyed by the profile id as a string. Every request's anonymous
 * listener shares two one-element arrays: a countdown of pending profiles and a failure flag. The
 * overall outcome is therefore decided only as the answers come in.
 */
package com.pubmatic.sdk.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.cache.POBCacheManager;
import com.pubmatic.sdk.common.models.POBProfileInfo;
import com.pubmatic.sdk.common.network.POBHttpRequest;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBNetworkResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.Locale;

/**
 * Initializes the SDK: fetches each profile's configuration from the bid server and stores it.
 */
public class OpenWrapSDK {

    /**
     * The profile configuration of the bid server, by publisher and profile id.
     */
    public static final String PROFILE_CONFIG_URL = "https://bid.openwrap.local/config/%s/%d.json";

    private OpenWrapSDK() {
    }

    /**
     * Fetches every profile of the config; calls onSuccess on the main thread once all are stored,
     * or onFailure with the first error.
     */
    public static void initialize(@NonNull Context context, @NonNull OpenWrapSDKConfig config,
                                  @Nullable final OpenWrapSDKInitializer.Listener listener) {
        final POBCacheManager cacheManager = POBInstanceProvider.getCacheManager(context);
        final POBNetworkHandler networkHandler = POBInstanceProvider.getNetworkHandler(context);
        final List<Integer> profileIds = config.getProfileIds();
        // One-element arrays let the anonymous listeners change these captured locals. With an
        // empty profile list no request is sent, so neither callback runs.
        final int[] pending = {profileIds.size()};
        final boolean[] failed = {false};
        for (final Integer profileId : profileIds) {
            // Locale.US keeps the profile id in ASCII digits on any device locale. The publisher
            // id fills the first placeholder and the profile id the second.
            String url = String.format(Locale.US, PROFILE_CONFIG_URL, config.getPublisherId(), profileId);
            networkHandler.sendRequest(new POBHttpRequest(url, null), new POBNetworkHandler.POBNetworkListener() {
                @Override
                public void onSuccess(@NonNull String response, @NonNull POBNetworkResult result) {
                    try {
                        cacheManager.setProfileInfo(String.valueOf(profileId), POBProfileInfo.build(new JSONObject(response)));
                    } catch (JSONException e) {
                        // A body that is not valid JSON is handled like a network failure. pending
                        // is not decremented, so onSuccess can no longer fire.
                        onFailure(new POBError(1007, "Invalid profile configuration: " + e.getMessage()), result);
                        return;
                    }
                    // Success needs every response counted down to zero and no earlier failure.
                    // With two profiles, the second stored response brings pending from 1 to 0.
                    if (--pending[0] == 0 && !failed[0] && listener != null) {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(@NonNull POBError error, @Nullable POBNetworkResult result) {
                    // The flag lets only the first error reach the listener, and later failures
                    // are dropped.
                    if (!failed[0]) {
                        failed[0] = true;
                        if (listener != null) {
                            listener.onFailure(error);
                        }
                    }
                }
            });
        }
    }
}
