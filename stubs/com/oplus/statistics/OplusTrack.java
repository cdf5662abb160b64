/*
 * Stand-in for the phone maker's analytics SDK class com.oplus.statistics.OplusTrack. No
 * analytics host is there: after init, each event is kept (newest last, at most MAX_EVENTS) with
 * its app id, tag, event id and values, instead of being uploaded.
 */
package com.oplus.statistics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OplusTrack {
    public static final int MAX_EVENTS = 200;
    private static volatile boolean initialized;
    private static final List<Map<String, String>> EVENTS = new ArrayList<>();

    public static void init(Context context) {
        initialized = context != null;
    }

    /** Keeps the event; false when init has not been called. */
    public static boolean onCommon(Context context, String appId, String logTag, String eventId, Map<String, String> values) {
        if (!initialized) {
            return false;
        }
        Map<String, String> event = new HashMap<>();
        if (values != null) {
            event.putAll(values);
        }
        event.put("appId", appId);
        event.put("logTag", logTag);
        event.put("eventId", eventId);
        synchronized (EVENTS) {
            EVENTS.add(event);
            if (EVENTS.size() > MAX_EVENTS) {
                EVENTS.remove(0);
            }
        }
        return true;
    }
}
