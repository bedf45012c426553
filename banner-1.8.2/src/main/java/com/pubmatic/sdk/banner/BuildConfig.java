package com.pubmatic.sdk.banner;

/**
 * Automatic build config
 */
final public class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.banner";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 16;
    public static final String VERSION_NAME = "1.8.2";
}
