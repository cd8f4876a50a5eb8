package com.dratelix.ikea;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dratelix.ikea";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "_Live_";
  public static final int VERSION_CODE = 19;
  public static final String VERSION_NAME = "1.3.8";
  // Fields from build type: release
  public static final String rest_url = "https://api.shop.example/api/v0.11/";
  public static final String rollo_url = "https://api.shop.example/rolloapi/v0.01/";
  public static final String rollo_package_version = "1.3.6";
  public static final String rollo_platform_identifier = "YOUR_ROLLO_PLATFORM_ID";
  public static final String insider_partner_name = "YOUR_INSIDER_PARTNER_NAME";
  public static final String google_analytics_tracker = "UA-XXXXXXXX-X";
  public static final String external_bundle = null;
  public static final Boolean IsLiveURL = true;
  public static final boolean loggin_enabled = false;

  public static final String AdjustAppToken = "YOUR_ADJUST_APP_TOKEN";
  public static final Boolean AdjustIsProduction = true;
}
