package com.pubmatic.sdk.rewardedad;

public final class BuildConfig {
    public final static boolean DEBUG = false;
    public final static String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.rewardedad";
    public final static String BUILD_TYPE = "release";
    public final static String VERSION_NAME = "3.8.0";
}
