/*
 * Presents one set of getters and setters for app-enter data over either
 * com.oplus.app.OplusAppEnterInfo or ColorAppEnterInfo. Each accessor reads or writes the chosen
 * object's public field directly and picks the object with OplusPlatformCheck.isOplusPlatform() on
 * every call. Nothing is cached here, so the wrapped object always holds the current values. The
 * public constructor makes a fresh platform object, while the package-private constructors wrap an
 * object that already exists, so setters then change that shared object.
 */
package com.heytap.addon.app;

import android.content.Intent;
import android.os.Bundle;

import com.calvofen.app.ColorAppEnterInfo;

import platform.OplusPlatformCheck;

public class OplusAppEnterInfo {
    public static int SWITCH_TYPE_ACTIVITY;
    public static int SWITCH_TYPE_APP;

    private ColorAppEnterInfo mAppEnterInfo;
    private com.oplus.app.OplusAppEnterInfo mOplusAppEnterInfo;

    static {
        // Both branches assign the same values, so SWITCH_TYPE_ACTIVITY is 1 and SWITCH_TYPE_APP
        // is 2 on either platform.
        if (OplusPlatformCheck.isOplusPlatform()) {
            SWITCH_TYPE_ACTIVITY = 1;
            SWITCH_TYPE_APP = 2;
        } else {
            SWITCH_TYPE_ACTIVITY = 1;
            SWITCH_TYPE_APP = 2;
        }
    }

    /**
     * Only the object that matches the platform is created; the other field stays null.
     */
    public OplusAppEnterInfo() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            this.mOplusAppEnterInfo = new com.oplus.app.OplusAppEnterInfo();
        } else {
            this.mAppEnterInfo = new ColorAppEnterInfo();
        }
    }

    /**
     * Keeps the given object by reference, so setters write into it and changes made to it
     * elsewhere show through the getters. It must be used only on Oplus, because every accessor
     * chooses its field by platform and would otherwise read the null one.
     */
    OplusAppEnterInfo(com.oplus.app.OplusAppEnterInfo appEnterInfo) {
        this.mOplusAppEnterInfo = appEnterInfo;
    }

    /**
     * Same by-reference wrapping as above, for ColorAppEnterInfo; it must be used only off Oplus.
     */
    OplusAppEnterInfo(ColorAppEnterInfo appEnterInfo) {
        this.mAppEnterInfo = appEnterInfo;
    }

    public Bundle getExtension() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.extension;
        }
        return mAppEnterInfo.extension;
    }

    public boolean getFirstStart() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.firstStart;
        }
        return mAppEnterInfo.firstStart;
    }

    public Intent getIntent() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.intent;
        }
        return mAppEnterInfo.intent;
    }

    public String getLaunchedFromPackage() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.launchedFromPackage;
        }
        return mAppEnterInfo.launchedFromPackage;
    }

    public boolean getMutiApp() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.multiApp;
        }
        return mAppEnterInfo.multiApp;
    }

    public String getTargetName() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.targetName;
        }
        return mAppEnterInfo.targetName;
    }

    public int getWindowMode() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.windowMode;
        }
        return mAppEnterInfo.windowMode;
    }

    /**
     * Stores the caller's Bundle itself in the wrapped object, so later changes to that Bundle
     * show through getExtension.
     */
    public void setExtension(Bundle extension) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppEnterInfo.extension = extension;
        } else {
            mAppEnterInfo.extension = extension;
        }
    }

    public void setFirstStart(boolean firstStart) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppEnterInfo.firstStart = firstStart;
        } else {
            mAppEnterInfo.firstStart = firstStart;
        }
    }

    public void setIntent(Intent intent) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppEnterInfo.intent = intent;
        } else {
            mAppEnterInfo.intent = intent;
        }
    }

    public void setLaunchedFromPackage(String launchedFromPackage) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppEnterInfo.launchedFromPackage = launchedFromPackage;
        } else {
            mAppEnterInfo.launchedFromPackage = launchedFromPackage;
        }
    }

    public void setMutiApp(boolean multiApp) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppEnterInfo.multiApp = multiApp;
        } else {
            mAppEnterInfo.multiApp = multiApp;
        }
    }

    public void setTargetName(String targetName) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppEnterInfo.targetName = targetName;
        } else {
            mAppEnterInfo.targetName = targetName;
        }
    }

    public void setWindowMode(int windowMode) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppEnterInfo.windowMode = windowMode;
        } else {
            mAppEnterInfo.windowMode = windowMode;
        }
    }

    /**
     * Delegates to the wrapped object's own toString, so the text format is that of the platform
     * class.
     */
    @Override
    public String toString() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppEnterInfo.toString();
        }
        return mAppEnterInfo.toString();
    }
}
