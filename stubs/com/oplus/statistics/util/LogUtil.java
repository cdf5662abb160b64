/*
 * Stand-in for the phone maker's analytics SDK class com.oplus.statistics.util.LogUtil: whether
 * the SDK logs at debug level.
 */
package com.oplus.statistics.util;

public class LogUtil {
    private static volatile boolean debug;

    public static void setDebug(boolean value) {
        debug = value;
    }
}
