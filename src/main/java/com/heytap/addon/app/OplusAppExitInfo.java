/*
 * Presents one set of getters and setters for app-exit data over either
 * com.oplus.app.OplusAppExitInfo or ColorAppExitInfo. Every accessor decides with
 * OplusPlatformCheck.isOplusPlatform() which object to touch, then reads or writes that object's
 * public field directly, so this class keeps no values of its own. The public constructor creates
 * a fresh platform object; the package-private constructors wrap an existing one by reference, so
 * setters then change that object for everyone holding it. Only the field matching the platform is
 * set, and the other stays null.
 */
package com.heytap.addon.app;

import android.os.Bundle;

import com.calvofen.app.ColorAppExitInfo;

import platform.OplusPlatformCheck;

public class OplusAppExitInfo {
    public static int APP_SWITCH_VERSION;
    public static int SWITCH_TYPE_ACTIVITY;
    public static int SWITCH_TYPE_APP;

    private ColorAppExitInfo mAppExitInfo;
    private com.oplus.app.OplusAppExitInfo mOplusAppExitInfo;

    static {
        // Both branches assign identical values, so APP_SWITCH_VERSION is 1, SWITCH_TYPE_ACTIVITY
        // is 1 and SWITCH_TYPE_APP is 2 whichever platform is detected.
        if (OplusPlatformCheck.isOplusPlatform()) {
            APP_SWITCH_VERSION = 1;
            SWITCH_TYPE_ACTIVITY = 1;
            SWITCH_TYPE_APP = 2;
        } else {
            APP_SWITCH_VERSION = 1;
            SWITCH_TYPE_ACTIVITY = 1;
            SWITCH_TYPE_APP = 2;
        }
    }

    /**
     * Creates only the platform object that the accessors will later pick; the other field is left
     * null.
     */
    public OplusAppExitInfo() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            this.mOplusAppExitInfo = new com.oplus.app.OplusAppExitInfo();
        } else {
            this.mAppExitInfo = new ColorAppExitInfo();
        }
    }

    /**
     * Wraps without copying and is meant only for Oplus, since the accessors choose the com.oplus
     * field there and the ColorAppExitInfo field everywhere else.
     */
    OplusAppExitInfo(com.oplus.app.OplusAppExitInfo appExitInfo) {
        this.mOplusAppExitInfo = appExitInfo;
    }

    /**
     * Wraps without copying and is meant only off Oplus, for the same reason as the constructor
     * above.
     */
    OplusAppExitInfo(ColorAppExitInfo appExitInfo) {
        this.mAppExitInfo = appExitInfo;
    }

    public Bundle getExtension() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.extension;
        }
        return mAppExitInfo.extension;
    }

    /**
     * Reads the field live from the wrapped object on each call, so a value set through the
     * platform object after wrapping is seen here.
     */
    public boolean getHasResumingActivity() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.hasResumingActivity;
        }
        return mAppExitInfo.hasResumingActivity;
    }

    public boolean getIsResumingFirstStart() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.isResumingFirstStart;
        }
        return mAppExitInfo.isResumingFirstStart;
    }

    public boolean getIsResumingMultiApp() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.isResumingMultiApp;
        }
        return mAppExitInfo.isResumingMultiApp;
    }

    public String getResumingActivityName() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.resumingActivityName;
        }
        return mAppExitInfo.resumingActivityName;
    }

    public String getResumingPackageName() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.resumingPackageName;
        }
        return mAppExitInfo.resumingPackageName;
    }

    public int getResumingWindowMode() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.resumingWindowMode;
        }
        return mAppExitInfo.resumingWindowMode;
    }

    public String getTargetName() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.targetName;
        }
        return mAppExitInfo.targetName;
    }

    /**
     * Stores the caller's Bundle reference itself, so later changes to that Bundle show through
     * getExtension.
     */
    public void setExtension(Bundle extension) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.extension = extension;
        } else {
            mAppExitInfo.extension = extension;
        }
    }

    public void setHasResumingActivity(boolean hasResumingActivity) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.hasResumingActivity = hasResumingActivity;
        } else {
            mAppExitInfo.hasResumingActivity = hasResumingActivity;
        }
    }

    public void setIsResumingFirstStart(boolean isResumingFirstStart) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.isResumingFirstStart = isResumingFirstStart;
        } else {
            mAppExitInfo.isResumingFirstStart = isResumingFirstStart;
        }
    }

    public void setIsResumingMultiApp(boolean isResumingMultiApp) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.isResumingMultiApp = isResumingMultiApp;
        } else {
            mAppExitInfo.isResumingMultiApp = isResumingMultiApp;
        }
    }

    public void setResumingActivityName(String resumingActivityName) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.resumingActivityName = resumingActivityName;
        } else {
            mAppExitInfo.resumingActivityName = resumingActivityName;
        }
    }

    public void setResumingPackageName(String resumingPackageName) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.resumingPackageName = resumingPackageName;
        } else {
            mAppExitInfo.resumingPackageName = resumingPackageName;
        }
    }

    /**
     * The int is written unchecked; any value the caller passes reaches the wrapped object as it
     * is.
     */
    public void setResumingWindowMode(int resumingWindowMode) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.resumingWindowMode = resumingWindowMode;
        } else {
            mAppExitInfo.resumingWindowMode = resumingWindowMode;
        }
    }

    public void setTargetName(String targetName) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.targetName = targetName;
        } else {
            mAppExitInfo.targetName = targetName;
        }
    }

    /**
     * Uses the wrapped object's toString, so the output is whatever the platform class produces.
     */
    @Override
    public String toString() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.toString();
        }
        return mAppExitInfo.toString();
    }
}
