/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusAppExitInfo: an app or
 * activity that has left the front, and what is resuming in its place.
 */
package com.oplus.app;

import android.os.Bundle;

public class OplusAppExitInfo {
    public String targetName;
    public String resumingActivityName;
    public String resumingPackageName;
    public boolean hasResumingActivity;
    public boolean isResumingFirstStart;
    public boolean isResumingMultiApp;
    public int resumingWindowMode;
    public Bundle extension = new Bundle();

    @Override
    public String toString() {
        return "OplusAppExitInfo{targetName=" + targetName + ", resumingActivityName=" + resumingActivityName
                + ", resumingPackageName=" + resumingPackageName + "}";
    }
}
