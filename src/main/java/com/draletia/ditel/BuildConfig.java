package com.draletia.ditel;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.draletia.tiwe";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "tiwe";
    public static final int VERSION_CODE = 30;
    public static final String VERSION_NAME = "1.2.0.6";
}
