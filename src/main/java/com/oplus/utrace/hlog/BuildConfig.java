package com.oplus.utrace.hlog;

/**
 * The build settings of the bundled HLog collector library: this build is its flavor without a log
 * store.
 */
public final class BuildConfig {
    public static final String FLAVOR = "empty";

    private BuildConfig() {
    }
}
