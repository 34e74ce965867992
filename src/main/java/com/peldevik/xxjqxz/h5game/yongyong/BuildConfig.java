package com.peldevik.xxjqxz.h5game.yongyong;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean(null);
    public static final String APPLICATION_ID = "com.peldevik.xxjqxz.h5game.yongyong";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 6;
    public static final String VERSION_NAME = "1.4.2";
    public static final boolean ENABLE_DEBUG = false;
    public static final String BASE_URL = "http://api.example/";
    public static final String DEFAULT_URL = "http://cdn.example/slave/";
}
