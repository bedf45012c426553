// Stand-in for the ad SDK's AppEventListener, for running the library here; not the real SDK.
package com.google.android.gms.ads.admanager;

/** Told of the app events that a loaded creative fires. */
public interface AppEventListener {

    void onAppEvent(String name, String data);
}
