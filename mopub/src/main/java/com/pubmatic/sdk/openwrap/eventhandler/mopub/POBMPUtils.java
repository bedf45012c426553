/*
 * Static helpers for the MoPub event handlers. They convert errors both ways between MoPub error
 * codes and OpenWrap POBError, hold the extraData key names shared by the rewarded forwarder and
 * custom event, and log versions.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.NonNull;

import com.mopub.common.MoPub;
import com.mopub.mobileads.MoPubErrorCode;
import com.pubmatic.sdk.common.POBError;
import com.pubmatic.sdk.common.log.POBLog;

public class POBMPUtils {

    // Keys used by extraData of trackAdFailure API of listener.
    public static final String KEY_MOPUB_AD_UNIT_ID = "mopubAdUnitId";
    public static final String KEY_MOPUB_CUSTOM_DATA = "mopubCustomData";


    /**
     * This api converts mopub error codes to open wrap error.
     */
    @NonNull
    public static POBError convertMoPubError(@NonNull MoPubErrorCode errorCode) {
        // The message carries the enum name and its description. For example, NETWORK_TIMEOUT
        // yields "Ad Server Error(NETWORK_TIMEOUT) - " followed by its toString, with code 1003.
        String errorMessage = "Ad Server Error("+errorCode.name() + ") - "+errorCode.toString();
        POBError openWrapError = new POBError(1006, errorMessage);
        // Codes not listed in the switch keep the default 1006 built above.
        switch (errorCode) {
            case NO_FILL:
            case NETWORK_NO_FILL:
                openWrapError = new POBError(1002, errorMessage);
                break;
            case NO_CONNECTION:
            case NETWORK_TIMEOUT:
                openWrapError = new POBError(1003, errorMessage);
                break;
            case SERVER_ERROR:
                openWrapError = new POBError(1004, errorMessage);
                break;
            case CANCELLED:
                openWrapError = new POBError(1008, errorMessage);
                break;
            case REWARDED_CURRENCIES_PARSING_ERROR:
            case REWARD_NOT_SELECTED:
                openWrapError = new POBError(5002, errorMessage);
                break;
            case NETWORK_INVALID_STATE:
                openWrapError = new POBError(1001, errorMessage);
                break;
            case EXPIRED:
                // EXPIRED replaces the enum's description with fixed text before building code
                // 1011, which convertPOBFullScreenError maps back to EXPIRED.
                errorMessage = "Ad Server Error("+errorCode.name() + ") - "+"Ad has expired.";
                openWrapError = new POBError(1011, errorMessage);
                break;
        }
        return openWrapError;
    }

    /**
     * This api converts {@link POBError} to mopub error codes
     */
    @NonNull
    public static MoPubErrorCode convertPOBFullScreenError(@NonNull POBError error) {
        switch (error.getErrorCode()) {
            case 1011:
                return MoPubErrorCode.EXPIRED;
            default:
                return MoPubErrorCode.AD_SHOW_ERROR;
        }
    }

    public static void logVersions(@NonNull String tag) {
        String adServerSdkVersion = null;
        try {
            // Reads MoPub's SDK_VERSION static field by reflection. If the field is absent or not
            // a String, the exception is swallowed and null is logged.
            adServerSdkVersion = (String)MoPub.class.getDeclaredField("SDK_VERSION").get(null);
        } catch (Exception ignore) {}
        POBLog.debug(tag, "%s version is %s AND ad server sdk version is %s", tag, "2.2.0", adServerSdkVersion);

    }
}
