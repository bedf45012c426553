package com.pubmatic.sdk.interstitial;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.interstitial";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.8.3";
}
