package com.pubmatic.sdk.crashanalytics;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.crashanalytics";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "4.5.2";
    public static final String BUILD_TYPE = "release";
}
