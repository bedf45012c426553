// Part of the stand-in for the ad-network SDK com.facebook.ads, for running the library here; not the real SDK.
package com.facebook.ads;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Decides a load of the stand-in from its input. A bid payload is this stand-in's own when it is
 * a JSON object whose "placement_id" equals the ad's placement id, e.g.
 * {@code {"placement_id":"1234_5678"}} for placement "1234_5678".
 */
final class BidPayload {

    private BidPayload() {
    }

    /** Returns null when the load succeeds, otherwise the error to report. */
    static AdError check(String placementId, String bid) {
        if (placementId == null || placementId.isEmpty()) {
            // The network would refuse a request that names no placement.
            return AdError.SERVER_ERROR;
        }
        if (bid == null || bid.isEmpty()) {
            return AdError.NO_FILL;
        }
        try {
            String forPlacement = new JSONObject(bid).optString("placement_id", null);
            return placementId.equals(forPlacement) ? null : AdError.NO_FILL;
        } catch (JSONException notJson) {
            return AdError.NO_FILL;
        }
    }
}
