package com.pubmatic.sdk.openwrap;

/**
 * A class to define common constants like SDK version and debug/release configuration.
 */
public final class BuildConfig {
    /**
     * Build type such as debug or release.
     */
    public static final String BUILD_TYPE = "release";

    /**
     * SDK version name e.g 1.0.0
     */
    public static final String VERSION_NAME = "2.7.0";

    /**
     * The numeric version code of the SDK, helpful for comparing versions.
     */
    public static final int VERSION_CODE = 2700;

    /**
     * Indicates whether current build belongs to debug version or not.
     */
    public static final boolean DEBUG = false;

    /**
     * Package name of the library.
     */
    public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.openwrap";
}
