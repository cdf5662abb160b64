/*
 * Holds a copy of an app's application info, windowing mode and top activity, taken from either
 * com.oplus.app.OplusAppInfo or ColorAppInfo at construction. These are exposed as public fields
 * that need no platform check.
 */
package com.heytap.addon.app;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;

import com.calvofen.app.ColorAppInfo;

import platform.OplusPlatformCheck;

public class OplusAppInfo {
    public static int ACTIVITY_TYPE_RECENTS;
    public static int WINDOWING_MODE_PINNED;

    public ApplicationInfo appInfo;
    public int windowingMode;
    public ComponentName topActivity;

    private ColorAppInfo mColorAppInfo;
    private com.oplus.app.OplusAppInfo mOplusAppInfo;

    static {
        // Both branches assign the same values, so ACTIVITY_TYPE_RECENTS is 3 and
        // WINDOWING_MODE_PINNED is 2 on either platform.
        if (OplusPlatformCheck.isOplusPlatform()) {
            ACTIVITY_TYPE_RECENTS = 3;
            WINDOWING_MODE_PINNED = 2;
        } else {
            ACTIVITY_TYPE_RECENTS = 3;
            WINDOWING_MODE_PINNED = 2;
        }
    }

    /**
     * Fields are copied once, so reassigning one here or on the wrapped object is not seen by the
     * other. appInfo and topActivity still point to the same objects.
     */
    public OplusAppInfo(com.oplus.app.OplusAppInfo appInfo) {
        this.mOplusAppInfo = appInfo;
        this.appInfo = appInfo.appInfo;
        this.windowingMode = appInfo.windowingMode;
        this.topActivity = appInfo.topActivity;
    }

    public OplusAppInfo(ColorAppInfo appInfo) {
        this.mColorAppInfo = appInfo;
        this.appInfo = appInfo.appInfo;
        this.windowingMode = appInfo.windowingMode;
        this.topActivity = appInfo.topActivity;
    }
}
