package com.pubmatic.sdk.nativead;

import androidx.annotation.NonNull;

/**
 * An ad server event handler of a native ad: holds the app's settings for its ad server and makes
 * a {@link POBNativeAdEventBridge} with them for each ad.
 */
public abstract class POBNativeAdEvent {

    /**
     * Makes a bridge to the ad server that carries this handler's settings.
     *
     * @return a new event bridge
     */
    @NonNull
    public abstract POBNativeAdEventBridge createNativeAdEventBridge();
}
