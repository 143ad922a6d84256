package com.talrotra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.talrotra";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wdj";
  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3.0";
}
