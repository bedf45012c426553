package com.pubmatic.sdk.monitor;

/**
 * Automatically generated file. DO NOT MODIFY
 */

public final class BuildConfig {

    public final static String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.monitor";
    public final static boolean DEBUG = false;
    public final static String BUILD_TYPE = "release";

    public final static int VERSION_CODE = 2001;
    public final static String VERSION_NAME = "2.0.1";
}
