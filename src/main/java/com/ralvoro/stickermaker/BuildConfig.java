package com.ralvoro.stickermaker;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.ralvoro.stickermaker";
  public static final String BUILD_TYPE = "release";
  public static final String CONTENT_PROVIDER_AUTHORITY = "com.ralvoro.stickermaker.stickercontentprovider";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "2.2";
}
