package org.quatetix.tv.player;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "org.quatetix.tv.player";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "V24.10.15";
  public static final int VERSION_CODE = 1050;
}
