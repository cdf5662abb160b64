/*
 * Stand-in for the older platform's framework class com.calvofen.app.ColorAppEnterInfo: the same
 * record as com.oplus.app.OplusAppEnterInfo under its earlier name.
 */
package com.calvofen.app;

import com.oplus.app.OplusAppEnterInfo;

public class ColorAppEnterInfo extends OplusAppEnterInfo {
    public ColorAppEnterInfo() {
    }

    /** A copy of an OplusAppEnterInfo. */
    public ColorAppEnterInfo(OplusAppEnterInfo info) {
        targetName = info.targetName;
        intent = info.intent;
        launchedFromPackage = info.launchedFromPackage;
        firstStart = info.firstStart;
        multiApp = info.multiApp;
        windowMode = info.windowMode;
        extension = info.extension;
    }
}
