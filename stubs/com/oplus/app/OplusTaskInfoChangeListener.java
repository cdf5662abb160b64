/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusTaskInfoChangeListener:
 * told the visible tasks when they change.
 */
package com.oplus.app;

import android.app.ActivityManager;

import java.util.List;

public abstract class OplusTaskInfoChangeListener {
    public void onVisibleTasksInfoChange(List<ActivityManager.RunningTaskInfo> list) {
    }
}
