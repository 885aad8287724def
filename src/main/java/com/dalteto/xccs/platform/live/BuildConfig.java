package com.dalteto.xccs.platform.live;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.dalteto.letai.platform.live";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "letaiLive";
  public static final int VERSION_CODE = 24;
  public static final String VERSION_NAME = "2.4.7";
  public static final String BASE_URL = "https://203.0.113.10:5580/csmsmobilelive/";
  public static final String ETAG_LoginLogo = "LETAI_ETAG_LoginLogo";
  public static final String ETAG_MenuLogo = "LETAI_ETAG_MenuLogo";
  public static final String ETAG_StartLogo = "LEiTAI_ETAG_StartLogo";
  public static final String PAY_URL = "";
  public static final String PROVIDER_FILE = "letai_live_pgy_update";
}
