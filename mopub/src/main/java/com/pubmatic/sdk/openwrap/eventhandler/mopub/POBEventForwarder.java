package com.pubmatic.sdk.openwrap.eventhandler.mopub;

import androidx.annotation.Nullable;

/** Forwards ad events to the custom event listener. */
class POBEventForwarder {

    @Nullable
    protected POBCustomEventListener listener;

    /**
     * Sets the listener that receives the forwarded events.
     */
    protected void setListener(@Nullable POBCustomEventListener listener) {
        this.listener = listener;
    }

    /**
     * Without a listener the event is dropped.
     */
    protected void forwardImpression(String adFormatKey) {
        if(listener != null) {
            listener.trackImpression(adFormatKey);
        }
    }

    /**
     * Tracking click
     */
    protected boolean clickTracked;
    /**
     * clickTracked is never reset here, so each forwarder reports at most one click. A click with
     * no listener leaves the flag unset.
     */
    protected void forwardClick(String adFormatKey) {
        // This condition is present to restrict one click per ad object.
        if(listener != null && !clickTracked) {
            listener.trackClick(adFormatKey);
            clickTracked = true;
        }
    }
}
