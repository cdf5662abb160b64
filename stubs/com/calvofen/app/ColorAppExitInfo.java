/*
 * Stand-in for the older platform's framework class com.calvofen.app.ColorAppExitInfo: the same
 * record as com.oplus.app.OplusAppExitInfo under its earlier name.
 */
package com.calvofen.app;

import com.oplus.app.OplusAppExitInfo;

public class ColorAppExitInfo extends OplusAppExitInfo {
    public ColorAppExitInfo() {
    }

    /** A copy of an OplusAppExitInfo. */
    public ColorAppExitInfo(OplusAppExitInfo info) {
        targetName = info.targetName;
        resumingActivityName = info.resumingActivityName;
        resumingPackageName = info.resumingPackageName;
        hasResumingActivity = info.hasResumingActivity;
        isResumingFirstStart = info.isResumingFirstStart;
        isResumingMultiApp = info.isResumingMultiApp;
        resumingWindowMode = info.resumingWindowMode;
        extension = info.extension;
    }
}
