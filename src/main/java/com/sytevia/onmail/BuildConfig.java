package com.sytevia.onmail;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sytevia.onmail";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 1299;
  public static final String VERSION_NAME = "1.9.22";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
}
