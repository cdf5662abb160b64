/*
 * Stand-in for the phone maker's framework class android.view.OplusWindowManager (not in
 * android-all). It reports the windows this process has added to the window manager.
 */
package android.view;

import android.app.ActivityThread;
import android.app.Application;
import android.app.WindowConfiguration;
import android.content.ComponentName;
import android.graphics.Rect;
import android.hardware.HardwareBuffer;

import com.oplus.app.OplusScreenShotOptions;
import com.oplus.app.OplusScreenShotResult;
import com.oplus.app.OplusWindowInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusWindowManager {

    public OplusWindowManager() {
    }

    /** One entry per root view of this process that is shown. */
    public List<OplusWindowInfo> getAllVisibleWindowInfo() {
        List<OplusWindowInfo> result = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        Application app = ActivityThread.currentApplication();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root == null || !root.isShown()) {
                continue;
            }
            OplusWindowInfo info = new OplusWindowInfo();
            info.windowName = name;
            info.packageName = app != null ? app.getPackageName() : root.getContext().getPackageName();
            if (root.getLayoutParams() instanceof WindowManager.LayoutParams) {
                info.windowAttributes = (WindowManager.LayoutParams) root.getLayoutParams();
                info.type = info.windowAttributes.type;
            }
            android.app.Activity activity = activityOf(root.getContext(), info.windowAttributes.token);
            if (info.type >= WindowManager.LayoutParams.FIRST_APPLICATION_WINDOW
                    && info.type <= WindowManager.LayoutParams.LAST_APPLICATION_WINDOW
                    && activity != null) {
                info.componentName = new ComponentName(activity, activity.getClass());
                info.taskId = activity.getTaskId();
                info.windowingMode = activity.isInMultiWindowMode()
                        ? WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW : WindowConfiguration.WINDOWING_MODE_FULLSCREEN;
            }
            int[] loc = new int[2];
            root.getLocationOnScreen(loc);
            info.mFrame = new Rect(loc[0], loc[1], loc[0] + root.getWidth(), loc[1] + root.getHeight());
            result.add(info);
        }
        return result;
    }

    /** The activity a window belongs to: its context, or the activity of its window token. */
    private static android.app.Activity activityOf(android.content.Context context, android.os.IBinder token) {
        android.content.Context c = context;
        while (c instanceof android.content.ContextWrapper) {
            if (c instanceof android.app.Activity) {
                return (android.app.Activity) c;
            }
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        ActivityThread thread = ActivityThread.currentActivityThread();
        return token == null || thread == null ? null : thread.getActivity(token);
    }

    /** A buffer of the size of the requested crop. */
    public OplusScreenShotResult getScreenshot(OplusScreenShotOptions options) {
        Rect crop = options.mSourceCrop;
        if (crop == null || crop.isEmpty()) {
            throw new IllegalArgumentException("empty source crop");
        }
        OplusScreenShotResult result = new OplusScreenShotResult();
        result.mHardwareBuffer = HardwareBuffer.create(crop.width(), crop.height(), HardwareBuffer.RGBA_8888, 1,
                HardwareBuffer.USAGE_CPU_READ_OFTEN | HardwareBuffer.USAGE_GPU_SAMPLED_IMAGE);
        return result;
    }
}
