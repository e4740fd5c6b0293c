package com.norsalio.HPMT30Config_APP;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.norsalio.HPMT30Config_APP";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.04";
  public static final String BUILD_TIME="2024-07-04 15:55:38";
}
