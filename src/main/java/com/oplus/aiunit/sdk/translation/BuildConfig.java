package com.oplus.aiunit.sdk.translation;

public final class BuildConfig {
    public static final String AI_SDK_VERSION = "1.3.5";
    public static final String AI_SDK_VERSION_CODE = "135";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = true;
    public static final String LIBRARY_PACKAGE_NAME = "com.oplus.aiunit.sdk.translation";
}
