/*
 * A single shared instance; init keeps only the application context, and each track method just
 * writes its arguments as one debug log line.
 */
package com.oplus.unified.summary.sdk.dcsTrackingPoint;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for the summary SDK's usage tracking (the DCS statistics upload): events are written
 * to the log instead of being uploaded.
 */
public final class DcsTrackingPoint {
    private static final String TAG = "DcsTrackingPoint";
    private static final DcsTrackingPoint INSTANCE = new DcsTrackingPoint();

    private Context context;

    private DcsTrackingPoint() {
    }

    public static DcsTrackingPoint getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void trackEvent(String appId, String category, String eventId, Map<String, String> params) {
        Log.d(TAG, "trackEvent " + appId + "/" + category + "/" + eventId + " " + params);
    }

    public void trackEventCommon(String sessionId, String method, int errorCode) {
        Log.d(TAG, "trackEventCommon " + method + " session=" + sessionId + " code=" + errorCode);
    }

    public void trackEventSummary(String sessionId, String method, int errorCode, long firstTokenTime,
                                  long avgTokenSpeed) {
        Log.d(TAG, "trackEventSummary " + method + " session=" + sessionId + " code=" + errorCode
                + " firstToken=" + firstTokenTime + " speed=" + avgTokenSpeed);
    }
}
