/*
 * Stand-in for the card widget SDK's logger com.oplus.cardwidget.util.Logger: hands on to
 * android.util.Log.
 */
package com.oplus.cardwidget.util;

import android.util.Log;

public class Logger {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
