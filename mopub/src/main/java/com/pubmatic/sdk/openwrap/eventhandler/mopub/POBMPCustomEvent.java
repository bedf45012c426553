/*
 * Abstract MoPub BaseAd that receives an OpenWrap ad's events from its forwarder and replays them
 * as MoPub events. The click is handled here for every format; the other tracking calls are left
 * to subclasses.
 */
package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.mopub.mobileads.BaseAd;
import com.pubmatic.sdk.common.log.POBLog;

/**
 * Base of the custom events that MoPub loads when the OpenWrap line item wins. The forwarder of
 * the OpenWrap ad reports to it, and it hands the events on to MoPub.
 */
@Keep
public abstract class POBMPCustomEvent extends BaseAd implements POBCustomEventListener {

    // Tag for logging.
    protected static final String TAG = "POBMPCustomEvent";

    @Override
    public void trackClick(@NonNull String adFormatKey) {
        // mInteractionListener is inherited from BaseAd; while it is null, the click is dropped
        // without a log.
        if (mInteractionListener != null) {
            POBLog.info(TAG, String.format("Executing MoPub's %s event for OpenWrap %s ad.", "click", adFormatKey));
            mInteractionListener.onAdClicked();
        }
    }
}
