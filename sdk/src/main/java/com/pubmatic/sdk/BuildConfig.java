package com.pubmatic.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk";
    public static final int VERSION_CODE = 2702;
    public static final String VERSION_NAME = "2.7.2";
}
