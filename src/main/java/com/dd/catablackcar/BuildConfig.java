package com.dd.catablackcar;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dd.catablackcar";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "original";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "7.6";
  public static final String BETA_URL = "http://203.0.113.10:83";
  public static final String LIVE_URL = "http://api.example";
}
