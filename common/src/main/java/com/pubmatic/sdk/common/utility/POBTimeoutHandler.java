/*
 * Posts one delayed runnable on the main looper and removes it on cancel. Because start cancels
 * first, only the deadline from the latest start is ever pending.
 */
package com.pubmatic.sdk.common.utility;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;

/**
 * Calls its listener on the main thread once the time given to {@link #start(long)} has passed,
 * unless it is cancelled first.
 */
public class POBTimeoutHandler {

    public interface POBTimeoutHandlerListener {
        @MainThread
        void onTimeout();
    }

    @NonNull
    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final Runnable timeout;

    public POBTimeoutHandler(@NonNull final POBTimeoutHandlerListener listener) {
        // One Runnable is kept for the handler's lifetime because removeCallbacks matches by
        // identity; a fresh lambda per start could not be removed by cancel.
        timeout = listener::onTimeout;
    }

    public void start(long timeoutMs) {
        cancel();
        handler.postDelayed(timeout, timeoutMs);
    }

    public void cancel() {
        handler.removeCallbacks(timeout);
    }
}
