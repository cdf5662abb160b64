/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusAppEnterInfo: an app or
 * activity that has come to the front.
 */
package com.oplus.app;

import android.content.Intent;
import android.os.Bundle;

public class OplusAppEnterInfo {
    public String targetName;
    public Intent intent;
    public String launchedFromPackage;
    public boolean firstStart;
    public boolean multiApp;
    public int windowMode;
    public Bundle extension = new Bundle();

    @Override
    public String toString() {
        return "OplusAppEnterInfo{targetName=" + targetName + ", firstStart=" + firstStart
                + ", windowMode=" + windowMode + "}";
    }
}
