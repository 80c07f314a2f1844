package me.melvinor.smsgateway;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tosms.agent";
  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 4;
  public static final String VERSION_NAME = "1.3.0";

  public static final String DEFAULT_SERVER_URL = "https://gateway.example/mobile/v1";
  public static final boolean PASSWORD_SIGN_IN = false;
}
