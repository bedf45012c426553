package com.pubmatic.sdk.appopenad;

/**
 * The Class BuildConfig.
 */
public final class BuildConfig {

    /**
     * Debug
     */
    public static final boolean DEBUG = false;
    /**
     * Build Type
     */
    public static final String  BUILD_TYPE = "release";

    /**
     * The Constant VERSION_NAME.
     */
    public static final String VERSION_NAME = "5.1.1";

    /**
     * The Constant LIBRARY_PACKAGE_NAME.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.appopenad";


}
