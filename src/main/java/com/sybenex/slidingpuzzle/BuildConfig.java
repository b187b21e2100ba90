package com.sybenex.slidingpuzzle;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
    public final static String APPLICATION_ID = "com.sybenex.slidingpuzzle";
    public final static String BUILD_TYPE = "release";
    public final static int VERSION_CODE = 10;
    public final static String VERSION_NAME = "2.0a";
}
