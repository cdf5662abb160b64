/*
 * Stand-in for the phone maker's framework class com.oplus.flexiblewindow.FlexibleWindowManager
 * (floating "flexible" windows and the three-app PocketStudio split). It answers from the
 * configuration it is given and from the windows of the running app (OplusWindowManager).
 */
package com.oplus.flexiblewindow;

import android.app.ActivityThread;
import android.app.Application;
import android.app.WindowConfiguration;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.OplusWindowManager;

import com.oplus.app.OplusWindowInfo;

import java.util.LinkedHashMap;
import java.util.Map;

public class FlexibleWindowManager {
    private static final FlexibleWindowManager INSTANCE = new FlexibleWindowManager();
    /** A PocketStudio split holds three tasks side by side. */
    private static final int POCKET_STUDIO_TASKS = 3;

    public static FlexibleWindowManager getInstance() {
        return INSTANCE;
    }

    /** Flexible windows are offered on large screens (smallest width 600dp or more). */
    public static boolean isFlexibleActivitySuitable(Configuration configuration) {
        return configuration != null && configuration.smallestScreenWidthDp >= 600;
    }

    /** An activity is flexible while it runs in a freeform window. */
    public static boolean isFlexibleActivity(Configuration configuration) {
        return configuration != null
                && configuration.windowConfiguration.getWindowingMode() == WindowConfiguration.WINDOWING_MODE_FREEFORM;
    }

    public void startActivityInTask(Intent intent, int taskId) {
        Application app = ActivityThread.currentApplication();
        app.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** Task id to bounds of the multi-window tasks on the display, when they form a PocketStudio split. */
    public Map<Integer, Rect> getPocketStudioTaskRegion(int displayId) {
        Map<Integer, Rect> regions = new LinkedHashMap<>();
        for (OplusWindowInfo info : new OplusWindowManager().getAllVisibleWindowInfo()) {
            if (info.componentName != null && info.windowingMode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW
                    && !regions.containsKey(info.taskId)) {
                regions.put(info.taskId, new Rect(info.mFrame));
            }
        }
        return regions.size() >= POCKET_STUDIO_TASKS ? regions : new LinkedHashMap<>();
    }

    public boolean isInPocketStudio(int displayId) {
        return !getPocketStudioTaskRegion(displayId).isEmpty();
    }

    /** Minimized: the split is there but none of its tasks has room on screen. */
    public boolean isMinimizedPocketStudio(int displayId) {
        Map<Integer, Rect> regions = getPocketStudioTaskRegion(displayId);
        if (regions.isEmpty()) {
            return false;
        }
        for (Rect r : regions.values()) {
            if (!r.isEmpty()) {
                return false;
            }
        }
        return true;
    }
}
