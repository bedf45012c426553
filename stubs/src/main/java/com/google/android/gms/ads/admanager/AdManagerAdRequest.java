// Stand-in for the ad SDK's AdManagerAdRequest, for running the library here; not the real SDK.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

import java.util.LinkedHashMap;
import java.util.Map;

/** An ad manager request; its custom targeting decides who wins (see the stand-in's AdLoader). */
public class AdManagerAdRequest extends AdRequest {

    private AdManagerAdRequest(Map<String, String> customTargeting) {
        super(customTargeting);
    }

    /** Builds a request. A key added again keeps its last value. */
    public static class Builder {

        private final Map<String, String> customTargeting = new LinkedHashMap<>();

        public Builder() {
        }

        public Builder addCustomTargeting(String key, String value) {
            customTargeting.put(key, value);
            return this;
        }

        public AdManagerAdRequest build() {
            return new AdManagerAdRequest(customTargeting);
        }
    }
}
