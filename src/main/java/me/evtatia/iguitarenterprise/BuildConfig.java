package me.evtatia.iguitarenterprise;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final boolean LOG_OUTPUT = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elvitro.fruitbox";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "fruitBoxYingyongbaoChannel";
  public static final int VERSION_CODE = 3;
  public static final String VERSION_NAME = "1.0.2";
}
