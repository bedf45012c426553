// Stand-in for the ad SDK's AdRequest, for running the library here; not the real SDK.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** An ad request: the custom targeting (key-value pairs) sent to the ad server. */
public class AdRequest {

    private final Map<String, String> customTargeting;

    protected AdRequest(Map<String, String> customTargeting) {
        this.customTargeting = Collections.unmodifiableMap(new LinkedHashMap<>(customTargeting));
    }

    /** A copy of the custom targeting, as a Bundle of strings. */
    public Bundle getCustomTargeting() {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : customTargeting.entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        return bundle;
    }

    /** The value sent for a custom targeting key, or null. Used by the stand-in's ad server. */
    public String getCustomTargetingValue(String key) {
        return customTargeting.get(key);
    }
}
