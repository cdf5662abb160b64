package com.heytap.addon.app;

import android.os.Bundle;

import com.calvofen.app.ColorAppExitInfo;

import platform.OplusPlatformCheck;

/**
 * Holds one platform record, Oplus or ColorOS. Accessors go straight to its fields, so nothing is
 * cached and changes show in the wrapped record.
 */
public class OplusAppExitInfo {
    public static int APP_SWITCH_VERSION;
    public static int SWITCH_TYPE_ACTIVITY;
    public static int SWITCH_TYPE_APP;

    private ColorAppExitInfo mAppExitInfo;
    private com.oplus.app.OplusAppExitInfo mOplusAppExitInfo;

    static {
        // Both branches set the same values, so these constants do not vary by platform.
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
     * Creates an empty record for the current platform.
     */
    public OplusAppExitInfo() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            this.mOplusAppExitInfo = new com.oplus.app.OplusAppExitInfo();
        } else {
            this.mAppExitInfo = new ColorAppExitInfo();
        }
    }

    /**
     * Only the Oplus record is set, so this wrapper works only on Oplus; on ColorOS every accessor
     * would dereference a null record.
     */
    OplusAppExitInfo(com.oplus.app.OplusAppExitInfo appExitInfo) {
        this.mOplusAppExitInfo = appExitInfo;
    }

    /**
     * Only the ColorOS record is set, so this wrapper works only off Oplus. The record is wrapped
     * as is, not copied.
     */
    OplusAppExitInfo(ColorAppExitInfo appExitInfo) {
        this.mAppExitInfo = appExitInfo;
    }

    public Bundle getExtension() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.extension;
        }
        return mAppExitInfo.a;
    }

    public boolean getHasResumingActivity() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.hasResumingActivity;
        }
        return mAppExitInfo.b;
    }

    public boolean getIsResumingFirstStart() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.isResumingFirstStart;
        }
        return mAppExitInfo.c;
    }

    public boolean getIsResumingMultiApp() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.isResumingMultiApp;
        }
        return mAppExitInfo.h;
    }

    public String getResumingActivityName() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.resumingActivityName;
        }
        return mAppExitInfo.i;
    }

    public String getResumingPackageName() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.resumingPackageName;
        }
        return mAppExitInfo.j;
    }

    public int getResumingWindowMode() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.resumingWindowMode;
        }
        return mAppExitInfo.k;
    }

    public String getTargetName() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.targetName;
        }
        return mAppExitInfo.l;
    }

    /**
     * The Bundle is stored by reference, so later changes the caller makes to it show through
     * getExtension.
     */
    public void setExtension(Bundle extension) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.extension = extension;
        } else {
            mAppExitInfo.a = extension;
        }
    }

    public void setHasResumingActivity(boolean hasResumingActivity) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.hasResumingActivity = hasResumingActivity;
        } else {
            mAppExitInfo.b = hasResumingActivity;
        }
    }

    public void setIsResumingFirstStart(boolean isResumingFirstStart) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.isResumingFirstStart = isResumingFirstStart;
        } else {
            mAppExitInfo.c = isResumingFirstStart;
        }
    }

    public void setIsResumingMultiApp(boolean isResumingMultiApp) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.isResumingMultiApp = isResumingMultiApp;
        } else {
            mAppExitInfo.h = isResumingMultiApp;
        }
    }

    public void setResumingActivityName(String resumingActivityName) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.resumingActivityName = resumingActivityName;
        } else {
            mAppExitInfo.i = resumingActivityName;
        }
    }

    public void setResumingPackageName(String resumingPackageName) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.resumingPackageName = resumingPackageName;
        } else {
            mAppExitInfo.j = resumingPackageName;
        }
    }

    public void setResumingWindowMode(int resumingWindowMode) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.resumingWindowMode = resumingWindowMode;
        } else {
            mAppExitInfo.k = resumingWindowMode;
        }
    }

    public void setTargetName(String targetName) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppExitInfo.targetName = targetName;
        } else {
            mAppExitInfo.l = targetName;
        }
    }

    /**
     * Delegates to the wrapped record, so the text format depends on the platform.
     */
    @Override
    public String toString() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppExitInfo.toString();
        }
        return mAppExitInfo.toString();
    }
}
