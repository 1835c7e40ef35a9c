package com.zalronex.coordinatemap;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalronex.coordinatemap";
  public static final String BUILD_TYPE = "release";
  public static final boolean LOG_DEBUG = true;
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "7.0.9";
}
