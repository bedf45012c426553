package com.pubmatic.sdk.banner;

public final class BuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.banner";

  public static final String BUILD_TYPE = "release";

  public static final boolean DEBUG = false;

  public static final int VERSION_CODE = 12;

  public static final String VERSION_NAME = "1.7.1";
}
