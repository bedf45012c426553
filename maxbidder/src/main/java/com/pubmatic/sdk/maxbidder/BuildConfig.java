package com.pubmatic.sdk.maxbidder;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.maxbidder";
  public static final boolean DEBUG = false;
  // Field from build type: release
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1000;
  public static final String VERSION_NAME = "1.0.0";
}
