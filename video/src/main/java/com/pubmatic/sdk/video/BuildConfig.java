package com.pubmatic.sdk.video;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.video";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "1.8.1";
  public static final int VERSION_CODE = 15;
}
