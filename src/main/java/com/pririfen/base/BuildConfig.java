package com.pririfen.base;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.pririfen.base";

    public static final boolean USE_BUGLY = false;
    public static final boolean INCLUDE_ALIYUN = false;
}
