package main;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "ru.tival.mbcashstore";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prof";
  public static final int VERSION_CODE = 136;
  public static final String VERSION_NAME = "Bug fix";
}
