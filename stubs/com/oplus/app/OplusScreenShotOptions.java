/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusScreenShotOptions: what a
 * partial screenshot should hold.
 */
package com.oplus.app;

import android.graphics.Rect;
import android.view.SurfaceControl;

public class OplusScreenShotOptions {
    public Rect mSourceCrop;
    public boolean mFullDisplay;
    public SurfaceControl[] mExcludeLayers;
    public int[] mTasks;
}
