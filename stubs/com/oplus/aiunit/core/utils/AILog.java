package com.oplus.aiunit.core.utils;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the AI Unit platform's logger (com.oplus.aiunit.core.utils.AILog): writes to
 * android.util.Log; debug lines only in debug mode.
 */
public final class AILog {
    private static volatile boolean debug = false;

    private AILog() {
    }

    public static void init(Context context, boolean debugMode) {
        debug = debugMode;
    }

    public static void setDebugMode(boolean debugMode) {
        debug = debugMode;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    /** Logs only the message length, unless in debug mode. */
    public static void iMask(String tag, String msg) {
        Log.i(tag, debug ? msg : ("length=" + (msg == null ? 0 : msg.length())));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
