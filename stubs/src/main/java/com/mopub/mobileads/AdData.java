// Stand-in for the ad server SDK's ad data, for running the library here; not the real SDK.
package com.mopub.mobileads;

import androidx.annotation.Nullable;

/** What the ad server hands a custom event when it loads it: the ad unit id and the request's keywords. */
public final class AdData {

    @Nullable
    private final String adUnit;
    @Nullable
    private final String keywords;

    public AdData(@Nullable String adUnit, @Nullable String keywords) {
        this.adUnit = adUnit;
        this.keywords = keywords;
    }

    @Nullable
    public String getAdUnit() {
        return adUnit;
    }

    /** The request's keywords, "key:value" pairs joined by ",". */
    @Nullable
    public String getKeywords() {
        return keywords;
    }
}
