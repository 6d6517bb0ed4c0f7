package com.lanvilor.prefs;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.lanvilor.prefs";
    public static final String BUILD_TYPE = "release";
}
