/*
 * Static registry of SDK-wide objects: most getters create their object on the first call and hand
 * back the same one afterwards, with the class lock making that first creation happen only once.
 * Device info and app info are built from the application context, while the network monitor gets
 * the context exactly as passed. The config is made eagerly at class load, and the partner
 * services are simply set and read, with no lazy creation.
 */
package com.pubmatic.sdk.common;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pubmatic.sdk.common.base.POBBiddingPartnerService;
import com.pubmatic.sdk.common.cache.POBCacheManager;
import com.pubmatic.sdk.common.models.POBAppInfo;
import com.pubmatic.sdk.common.models.POBDeviceInfo;
import com.pubmatic.sdk.common.network.POBNetworkHandler;
import com.pubmatic.sdk.common.network.POBNetworkMonitor;
import com.pubmatic.sdk.common.network.POBTrackerHandler;

/**
 * Gives the SDK's shared instances, each made once on first use.
 */
public class POBInstanceProvider {

    private static volatile POBCacheManager cacheManager;
    private static volatile POBDeviceInfo deviceInfo;
    private static volatile POBAppInfo appInfo;
    private static volatile POBNetworkHandler networkHandler;
    private static volatile POBNetworkMonitor networkMonitor;
    /**
     * Created eagerly, so getSdkConfig needs no lock and every caller shares the same settings
     * object.
     */
    private static final POBSDKConfig sdkConfig = new POBSDKConfig();
    @Nullable
    private static POBBiddingPartnerService partnerServices;

    private POBInstanceProvider() {
    }

    @NonNull
    public static synchronized POBCacheManager getCacheManager(@NonNull Context context) {
        if (cacheManager == null) {
            cacheManager = new POBCacheManager();
        }
        return cacheManager;
    }

    @NonNull
    public static synchronized POBDeviceInfo getDeviceInfo(@NonNull Context context) {
        if (deviceInfo == null) {
            deviceInfo = new POBDeviceInfo(context.getApplicationContext());
        }
        return deviceInfo;
    }

    @NonNull
    public static synchronized POBAppInfo getAppInfo(@NonNull Context context) {
        if (appInfo == null) {
            appInfo = new POBAppInfo(context.getApplicationContext());
        }
        return appInfo;
    }

    @NonNull
    public static synchronized POBNetworkHandler getNetworkHandler(@NonNull Context context) {
        if (networkHandler == null) {
            networkHandler = new POBNetworkHandler();
        }
        return networkHandler;
    }

    @NonNull
    public static synchronized POBNetworkMonitor getNetworkMonitor(@NonNull Context context) {
        if (networkMonitor == null) {
            // Receives the context as passed, not its application context, unlike device and app
            // info.
            networkMonitor = new POBNetworkMonitor(context);
        }
        return networkMonitor;
    }

    @NonNull
    public static POBTrackerHandler getTrackerHandler(@NonNull POBNetworkHandler networkHandler) {
        // Not cached: each call builds a fresh tracker handler around the given network handler.
        return new POBTrackerHandler(networkHandler);
    }

    @NonNull
    public static POBSDKConfig getSdkConfig() {
        return sdkConfig;
    }

    @Nullable
    public static POBBiddingPartnerService getPartnerServices() {
        return partnerServices;
    }

    /**
     * Passing null clears the services; whatever was set last is what getPartnerServices returns.
     */
    public static void setPartnerServices(@Nullable POBBiddingPartnerService services) {
        partnerServices = services;
    }
}
