package com.bridemex.radarbot.wearapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bridemex.radars_uk_free";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "ukFree";
  public static final int VERSION_CODE = 1010;
  public static final String VERSION_NAME = "wear 7.5.6";
}
