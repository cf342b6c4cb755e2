package it.welvotor.tss;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "it.welvotor.tss";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 282;
  public static final String VERSION_NAME = "1.1.2";
  public static final String BASE_URL = "https://api.service.example/";
  public static final String BASE_URL_WEB = "https://web.service.example";
  public static final String CHAT_COLLECTION = "chats_prd";
  public static final String RESET_PASSWORD = "https://web.service.example/Account/ForgotPassword";
  public static final String TOPIC_ALERT = "androidAlerts";
}
