package com.kwai.opensdk.kwaigame;

public final class BuildConfig {
  public static final String SDK_NAME = "allinsdk";
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kwai.opensdk.kwaigame";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 101407;
  public static final String VERSION_NAME = "1.14.7";
  public static final String BRANCH = "beta-1.14.7";
}
