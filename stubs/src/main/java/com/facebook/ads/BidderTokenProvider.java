// Stand-in for the ad-network SDK class com.facebook.ads.BidderTokenProvider, for running the library here; not the real SDK.
package com.facebook.ads;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Hands out the token that a bid request carries to identify this app to the network. */
public final class BidderTokenProvider {

    private BidderTokenProvider() {
    }

    /**
     * Returns a token made from the app's package name (a name-based UUID of it), the same for the
     * same app; an empty string when the context or its package name is missing.
     */
    public static String getBidderToken(Context context) {
        String packageName = context == null ? null : context.getPackageName();
        if (packageName == null || packageName.isEmpty()) {
            return "";
        }
        // The token is only a name-based UUID of the package name, whereas the real SDK generates
        // its own opaque bidder token.
        return UUID.nameUUIDFromBytes(packageName.getBytes(StandardCharsets.UTF_8)).toString();
    }
}
