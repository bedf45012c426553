package com.pubmatic.sdk.rewardedad;

public final class BuildConfig {
	public static final String LIBRARY_PACKAGE_NAME = "com.pubmatic.sdk.rewardedad";
	public static final boolean DEBUG = false;
	public static final String BUILD_TYPE = "release";
	public static final String VERSION_NAME = "4.9.0";
}
