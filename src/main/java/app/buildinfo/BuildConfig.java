package app.buildinfo;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "nexon.com.core";
  public static final String BUILD_TYPE = "release";
}
