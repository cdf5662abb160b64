/*
 * Stand-in for the phone maker's analytics SDK class com.oplus.statistics.OplusTrack. No
 * analytics host is there to upload to: after init, each event (app id, tag, event id, values) is
 * written to the debug log instead.
 */
package com.oplus.statistics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class OplusTrack {
    private static final String TAG = "OplusTrack";
    private static volatile boolean initialized;

    public static void init(Context context) {
        initialized = context != null;
    }

    /** Logs the event; false (nothing logged) when init has not been called. */
    public static boolean onCommon(Context context, String appId, String logTag, String eventId, Map<String, String> values) {
        if (!initialized) {
            return false;
        }
        Log.d(TAG, appId + "/" + logTag + "/" + eventId + " " + values);
        return true;
    }
}
