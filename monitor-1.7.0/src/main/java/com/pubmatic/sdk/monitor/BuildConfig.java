package com.pubmatic.sdk.monitor;

public final class BuildConfig {

    /**
     * The library package path.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.monitor";

    /**
     * The build type of the build config.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * The version code of the build config.
     */
    public static final int VERSION_CODE = 11;

    /**
     * The version name of the build config.
     */
    public static final String VERSION_NAME = "1.7.0";

    /**
     * The debug flag.
     */
    public static final boolean DEBUG = false;
}
