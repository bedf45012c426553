/*
 * Request description consumed by POBNetworkHandler: the URL and optional body are fixed at
 * construction, while the headers and timeout can be adjusted afterwards.
 */
package com.pubmatic.sdk.common.network;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP request: a GET, or a POST when it has a body.
 */
public class POBHttpRequest {

    @NonNull
    private final String url;
    @Nullable
    private final String postData;
    /**
     * Returned directly by getHeaders, so callers add headers by putting into that map.
     */
    @NonNull
    private final Map<String, String> headers = new HashMap<>();
    /**
     * 10 seconds unless changed; the handler uses it for both the connect and the read timeout.
     */
    private int timeoutMs = 10000;

    public POBHttpRequest(@NonNull String url, @Nullable String postData) {
        this.url = url;
        this.postData = postData;
    }

    @NonNull
    public String getUrl() {
        return url;
    }

    @Nullable
    public String getPostData() {
        return postData;
    }

    @NonNull
    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
