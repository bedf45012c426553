/*
 * Static wrappers over android.util.Log, one per level, all passing through format so printf-style
 * arguments are applied only when present.
 */
package com.pubmatic.sdk.common.log;

import android.util.Log;

import androidx.annotation.NonNull;

import java.util.Locale;

/**
 * The SDK's log: each call formats its message with its arguments and writes it to the Android log.
 */
public class POBLog {

    private POBLog() {
    }

    private static String format(String message, Object... args) {
        // With no arguments the message is logged verbatim, so a literal '%' is printed as is;
        // with arguments, Locale.US fixes the output, e.g. format("%.1f", 1.5) gives "1.5" even on
        // a device whose locale uses a decimal comma.
        return args == null || args.length == 0 ? message : String.format(Locale.US, message, args);
    }

    public static void verbose(@NonNull String tag, @NonNull String message, Object... args) {
        Log.v(tag, format(message, args));
    }

    public static void debug(@NonNull String tag, @NonNull String message, Object... args) {
        Log.d(tag, format(message, args));
    }

    public static void info(@NonNull String tag, @NonNull String message, Object... args) {
        Log.i(tag, format(message, args));
    }

    public static void warn(@NonNull String tag, @NonNull String message, Object... args) {
        Log.w(tag, format(message, args));
    }

    public static void error(@NonNull String tag, @NonNull String message, Object... args) {
        Log.e(tag, format(message, args));
    }
}
