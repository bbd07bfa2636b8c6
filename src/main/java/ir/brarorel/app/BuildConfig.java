package ir.brarorel.app;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "ir.brarorel.app";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.9.6";
  public static final String API_BASE_URL = "https://app.example/native-api";
  public static final String PUBLIC_BASE_URL = "https://app.example";
}
