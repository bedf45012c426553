package com.pubmatic.sdk.openwrap;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.openwrap";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 3400;
  public static final String VERSION_NAME = "3.4.0";
}
