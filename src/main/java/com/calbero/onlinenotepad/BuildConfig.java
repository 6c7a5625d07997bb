package com.calbero.onlinenotepad;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String APPLICATION_ID = "com.calbero.onlinenotepad";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 7007;

  public static final String VERSION_NAME = "4.5-google";

  public static final String FLAVOR = "notepad_google";

  public static final boolean FREE = false;

  public static final long TIMESTAMP = 1769937464358L;
}
