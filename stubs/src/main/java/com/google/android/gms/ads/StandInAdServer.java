// Part of the stand-in for the ad SDK (no class of the real SDK): the ad server's decision, for
// running the library here; not the real SDK.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

/**
 * Decides from a request's custom targeting who won, and posts callbacks to the main thread.
 * With a non-empty {@link #BID_ID_KEY} the library's line item wins and its creative carries that
 * bid id; without it the ad server's own ad wins.
 */
public final class StandInAdServer {

    /** Custom targeting key holding the library's bid id. */
    public static final String BID_ID_KEY = "pwtsid";
    /** App event name (banner) and metadata title (rewarded) of the library's line item. */
    public static final String LINE_ITEM_SIGNAL = "pubmaticdm";
    /** Rewarded metadata keys. */
    public static final String METADATA_TITLE_KEY = "AdTitle";
    public static final String METADATA_BID_ID_KEY = "AdId";
    /** Text asset of a custom format ad that carries the signal, and the signal's prefix. */
    public static final String TITLE_ASSET = "Title";
    public static final String NATIVE_SIGNAL_PREFIX = "pubmatic-ow-signal:";
    /** Title of the ad server's own creatives. */
    public static final String SERVER_AD_TITLE = "Ad server creative";
    /** Optional custom targeting keys giving a rewarded ad unit's reward. */
    public static final String REWARD_TYPE_KEY = "reward_type";
    public static final String REWARD_AMOUNT_KEY = "reward_amount";
    /** Error codes given by the stand-in. */
    public static final int ERROR_CODE_INTERNAL = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NO_FILL = 3;

    private StandInAdServer() {
    }

    /** The bid id of the library's line item when it wins this request, else null. */
    public static String winningBidId(AdRequest request) {
        if (request == null) {
            return null;
        }
        String bidId = request.getCustomTargetingValue(BID_ID_KEY);
        return bidId == null || bidId.isEmpty() ? null : bidId;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static void postToMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
