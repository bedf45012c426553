/*
 * Holds the headers and elapsed time of one network response, both fixed at construction; toString
 * prints them for logs.
 */
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;

import java.util.Map;

/**
 * The response headers of a request and the time that it took.
 */
public class POBNetworkResult {

    /**
     * The map given to the constructor is stored and returned as is, so later changes the caller
     * makes to it show here.
     */
    @NonNull
    private final Map<String, String> headers;
    private final long networkTimeMs;

    public POBNetworkResult(@NonNull Map<String, String> headers, long networkTimeMs) {
        this.headers = headers;
        this.networkTimeMs = networkTimeMs;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    public long getNetworkTimeMs() {
        return networkTimeMs;
    }

    @NonNull
    @Override
    public String toString() {
        return "POBNetworkResult{networkTimeMs=" + networkTimeMs + ", headers=" + headers + "}";
    }
}
