/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusWindowInfo: what the window
 * manager tells about one visible window.
 */
package com.oplus.app;

import android.content.ComponentName;
import android.graphics.Rect;
import android.view.SurfaceControl;
import android.view.WindowManager;

public class OplusWindowInfo {
    public String packageName;
    public String windowName;
    public ComponentName componentName;
    public int type;
    public int windowingMode;
    public int taskId;
    public Rect mFrame = new Rect();
    public WindowManager.LayoutParams windowAttributes = new WindowManager.LayoutParams();
    public SurfaceControl mSurfaceControl;

    public OplusWindowInfo() {
    }
}
