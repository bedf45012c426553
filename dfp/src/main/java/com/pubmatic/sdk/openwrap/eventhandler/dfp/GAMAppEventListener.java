package com.pubmatic.sdk.openwrap.eventhandler.dfp;

import androidx.annotation.NonNull;

/**
 * The AppEventListener can be configured to listen to app events dispatched from the Google Ad Manager
 * creative thereby enabling you to make call backs on the same.
 */
public interface GAMAppEventListener {

    /**
     * OpenWrap SDK implementation of internal action as per partner name mentioned in ad.
     * When the "eventName" value is "pubmaticdm", the value of "eventValue"
     * is the bid id provided from AdServer creative. Upon receiving the same in app event,
     * OpenWrap SDK will honor the corresponding bid.
     *
     * @param eventName Unique identifier of an on-device to OpenWrap SDK event.
     * @param eventValue Event instance from the on-device SDK to uniquely identify the instance of the event.
     */
    void onAppEvent(@NonNull String eventName, @NonNull String eventValue);
}
