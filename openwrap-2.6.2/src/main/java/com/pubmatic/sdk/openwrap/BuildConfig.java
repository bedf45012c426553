package com.pubmatic.sdk.openwrap;

public final class BuildConfig{
    public static final boolean DEBUG=false;
    public static final java.lang.String LIBRARY_PACKAGE_NAME="com.pubmatic.sdk.openwrap";
    public static final java.lang.String BUILD_TYPE="release";
    public static final int VERSION_CODE=2602;
    public static final java.lang.String VERSION_NAME="2.6.2";
}
