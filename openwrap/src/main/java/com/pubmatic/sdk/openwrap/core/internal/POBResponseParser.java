/*
 * Turns the raw text of a bid response into a JSONObject.
 */
package com.pubmatic.sdk.openwrap.core.internal;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads an OpenRTB bid response.
 */
public class POBResponseParser {

    /**
     * The response's JSON object; an answer that isn't one throws.
     */
    @NonNull
    public JSONObject parse(@NonNull String response) throws JSONException {
        // Blank or whitespace-only text throws here. Any other non-object text throws from the
        // JSONObject constructor.
        if (response.trim().isEmpty()) {
            throw new JSONException("Empty bid response");
        }
        return new JSONObject(response);
    }
}
