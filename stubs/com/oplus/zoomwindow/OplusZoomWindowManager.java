/*
 * Stand-in for the phone maker's framework class com.oplus.zoomwindow.OplusZoomWindowManager
 * (small floating "zoom" windows). Support follows the system feature
 * oplus.software.zoomwindow; a started zoom window is opened as a new task and remembered as the
 * current zoom window.
 */
package com.oplus.zoomwindow;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

public class OplusZoomWindowManager {
    public static final String FEATURE_ZOOM_WINDOW = "oplus.software.zoomwindow";
    private static final OplusZoomWindowManager INSTANCE = new OplusZoomWindowManager();
    private final OplusZoomWindowInfo state = new OplusZoomWindowInfo();

    public static OplusZoomWindowManager getInstance() {
        return INSTANCE;
    }

    public boolean isSupportZoomWindowMode() {
        Application app = ActivityThread.currentApplication();
        return app != null && app.getPackageManager().hasSystemFeature(FEATURE_ZOOM_WINDOW);
    }

    /** Supported when the device has zoom windows and pkg can be launched. */
    public boolean isSupportZoomMode(String pkg, int userId, String callPkg, Bundle extras) {
        Application app = ActivityThread.currentApplication();
        return isSupportZoomWindowMode() && pkg != null
                && app.getPackageManager().getLaunchIntentForPackage(pkg) != null;
    }

    public int startZoomWindow(Intent intent, Bundle options, int userId, String callPkg) {
        if (!isSupportZoomWindowMode()) {
            throw new UnsupportedOperationException("zoom window not supported");
        }
        Application app = ActivityThread.currentApplication();
        app.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), options);
        synchronized (state) {
            state.windowShown = true;
            state.zoomPkg = intent.getComponent() != null ? intent.getComponent().getPackageName() : intent.getPackage();
        }
        return 0;
    }

    public OplusZoomWindowInfo getCurrentZoomWindowState() {
        synchronized (state) {
            OplusZoomWindowInfo copy = new OplusZoomWindowInfo();
            copy.windowShown = state.windowShown;
            copy.zoomPkg = state.zoomPkg;
            return copy;
        }
    }
}
