package com.draratra.driver95128;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.chuxingjia.driver";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 65;
  public static final String VERSION_NAME = "1.0.7";
  public static final String SERVER_API_HOST = "https://api.example/";
  public static final String WEB_URL_PRIVACY_RULE = "https://files.example/help/privacy_agreement.html";
  public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
  public static final String XFYUN_APPID = "YOUR_XFYUN_APPID";
  public static final String SENTRY_DSN = "YOUR_SENTRY_DSN";
  public static final String XIAOMI_APPID = "YOUR_XIAOMI_APPID";
  public static final String XIAOMI_APPKEY = "YOUR_XIAOMI_APPKEY";
}
