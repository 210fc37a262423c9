package com.drasara.kds_android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.drasara.kds_android.pos";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "KdsPos";
  public static final int VERSION_CODE = 160;
  public static final String VERSION_NAME = "1.6.0";
}
