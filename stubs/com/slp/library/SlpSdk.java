/*
 * Stand-in for the semantic parser SDK class com.slp.library.SlpSdk (a native library): holds the
 * application context the parser works in.
 */
package com.slp.library;

import android.content.Context;

public class SlpSdk {
    private static volatile Context appContext;

    public static void init(Context context) {
        appContext = context == null ? null : context.getApplicationContext();
    }
}
