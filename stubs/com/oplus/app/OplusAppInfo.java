/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusAppInfo: one running app
 * with its top activity.
 */
package com.oplus.app;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;

public class OplusAppInfo {
    public ApplicationInfo appInfo;
    public int windowingMode;
    public ComponentName topActivity;
}
