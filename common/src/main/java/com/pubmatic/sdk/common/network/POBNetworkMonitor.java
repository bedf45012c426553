/*
 * Classifies the device's active network as one of four connection types, each carrying the
 * integer that getValue returns. The constructor keeps only the application context. Each
 * getConnectionType call asks ConnectivityManager again, so the answer reflects the network at the
 * time of the call, not at construction.
 */
package com.pubmatic.sdk.common.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.annotation.NonNull;

/**
 * Tells the device's connection type, with its OpenRTB value.
 */
public class POBNetworkMonitor {

    public enum POBConnectionType {
        UNKNOWN(0),
        ETHERNET(1),
        WIFI(2),
        CELLULAR_NETWORK_UNKNOWN_GENERATION(3);

        private final int value;

        POBConnectionType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    @NonNull
    private final Context context;

    public POBNetworkMonitor(@NonNull Context context) {
        // Keeps the application context rather than the context passed in, so an Activity given
        // here is not held for the monitor's lifetime.
        this.context = context.getApplicationContext();
    }

    @NonNull
    public POBConnectionType getConnectionType() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service, no active network or no capabilities all end in null, which the next
        // branch turns into UNKNOWN.
        NetworkCapabilities capabilities = manager == null ? null : manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return POBConnectionType.UNKNOWN;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
            return POBConnectionType.ETHERNET;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
            return POBConnectionType.WIFI;
        } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
            return POBConnectionType.CELLULAR_NETWORK_UNKNOWN_GENERATION;
        }
        // Reached when the network has capabilities but none of the three transports checked
        // above.
        return POBConnectionType.UNKNOWN;
    }
}
