/*
 * Reads the app's package name, display label and version name once in the constructor; the label
 * and version may be null.
 */
package com.pubmatic.sdk.common.models;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * What a request tells of the app: its package, name and version.
 */
public class POBAppInfo {

    @NonNull
    private final String packageName;
    @Nullable
    private final String appName;
    @Nullable
    private String appVersion;

    public POBAppInfo(@NonNull Context context) {
        packageName = context.getPackageName();
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo leaves appName null; otherwise the label CharSequence is turned
        // into a String.
        appName = info == null ? null : String.valueOf(context.getPackageManager().getApplicationLabel(info));
        try {
            appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the lookup throws, the version stays null instead of construction failing.
            appVersion = null;
        }
    }

    @NonNull
    public String getPackageName() {
        return packageName;
    }

    @Nullable
    public String getAppName() {
        return appName;
    }

    @Nullable
    public String getAppVersion() {
        return appVersion;
    }
}
