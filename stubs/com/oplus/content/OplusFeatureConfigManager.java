/*
 * Stand-in for the phone maker's framework class com.oplus.content.OplusFeatureConfigManager:
 * hands on to the package manager's system features of the running app.
 */
package com.oplus.content;

import android.app.ActivityThread;
import android.app.Application;

public class OplusFeatureConfigManager {
    private static final OplusFeatureConfigManager INSTANCE = new OplusFeatureConfigManager();

    public static OplusFeatureConfigManager getInstance() {
        return INSTANCE;
    }

    public boolean hasFeature(String name) {
        Application app = ActivityThread.currentApplication();
        return app != null && app.getPackageManager().hasSystemFeature(name);
    }
}
