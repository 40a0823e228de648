package com.pririfen;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.pririfen.yaojibuyu.uc";
    public static final String BUILD_TYPE = "release";
    public static final String binVersion = "10.1.1";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 25030602;
    public static final String VERSION_NAME = "10.1.1.0";
    public static final String channelName = "YJJiuYou";
    public static final String gameName = "byzft";
}
