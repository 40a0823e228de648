/*
 * Shared constants: a log tag, four permission states stored per permission in PlayerPrefs, and
 * two feature switches copied from the base BuildConfig.
 */
package com.pririfen.base;

public class AppConstant {
    public static final String PRIRIFEN_TAG = "PririFen";

    public static final int PERMISSION_UNKNOWN = 0;
    public static final int PERMISSION_GRANTED = 1;
    public static final int PERMISSION_NORMAL_DENIED = 2;
    public static final int PERMISSION_FOREVER_DENIED = 3;

    //是否使用Bugly
    public static boolean USE_BUGLY = BuildConfig.USE_BUGLY;

    //是否包含阿里云
    public static boolean INCLUDE_ALIYUN = BuildConfig.INCLUDE_ALIYUN;
}
