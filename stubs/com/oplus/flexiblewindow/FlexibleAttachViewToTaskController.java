/*
 * Stand-in for the phone maker's framework class
 * com.oplus.flexiblewindow.FlexibleAttachViewToTaskController, which lays a view over a task
 * (the callers reach it by reflection). The view is added to the window manager of the given
 * context; the attach state of each task is kept and reported back.
 */
package com.oplus.flexiblewindow;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.SurfaceControl;
import android.view.View;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one shared map from task id to the view laid over it: attachViewToTask adds the view to
 * the given context's window manager and records it, detachViewFromTask drops the record and
 * removes the view only while still attached, and getAttachBundle reports HAS_ATTACH_BLUR for a
 * recorded task, else HAS_DETACH_BLUR.
 */
public class FlexibleAttachViewToTaskController {
    public static final String KEY_ATTACH_BLUR = "androidx.activity.task.attach.blur";
    public static final int HAS_DETACH_BLUR = 0;
    public static final int HAS_ATTACH_BLUR = 2;

    private static final FlexibleAttachViewToTaskController INSTANCE = new FlexibleAttachViewToTaskController();
    private final Map<Integer, View> attached = new HashMap<>();
    private Context context;

    public interface ITaskInfoObserver {
        void onTaskAppeared(ActivityManager.RunningTaskInfo info, SurfaceControl leash);

        void onTaskVanished(ActivityManager.RunningTaskInfo info);

        void onTaskInfoChanged(ActivityManager.RunningTaskInfo info, SurfaceControl leash);

        void onTaskReparent(ActivityManager.RunningTaskInfo info, SurfaceControl leash);

        void onBackPressedOnTaskRoot(ActivityManager.RunningTaskInfo info);

        void onTaskRectOrientationChanged(ActivityManager.RunningTaskInfo info, Rect newRect);
    }

    public static FlexibleAttachViewToTaskController getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public boolean init(Context context) {
        this.context = context;
        return context != null;
    }

    public void attachViewToTask(Context context, Intent intent, int taskId, View view,
                                 WindowManager.LayoutParams params, Bundle options, ITaskInfoObserver observer) {
        WindowManager wm = context.getSystemService(WindowManager.class);
        wm.addView(view, params);
        synchronized (attached) {
            attached.put(taskId, view);
        }
        if (observer != null) {
            ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
            info.taskId = taskId;
            info.baseIntent = intent;
            observer.onTaskAppeared(info, null);
        }
    }

    public void detachViewFromTask(int taskId, Intent intent) {
        View view;
        synchronized (attached) {
            view = attached.remove(taskId);
        }
        if (view != null && view.isAttachedToWindow()) {
            view.getContext().getSystemService(WindowManager.class).removeView(view);
        }
    }

    public void relayoutView() {
        synchronized (attached) {
            for (View view : attached.values()) {
                view.requestLayout();
            }
        }
    }

    public Bundle getAttachBundle(Intent intent, int taskId) {
        Bundle bundle = new Bundle();
        synchronized (attached) {
            bundle.putInt(KEY_ATTACH_BLUR, attached.containsKey(taskId) ? HAS_ATTACH_BLUR : HAS_DETACH_BLUR);
        }
        return bundle;
    }

    /** The attached view's surface; none is exposed to the app process. */
    public SurfaceControl getAttachLeash(Intent intent, int taskId) {
        return null;
    }
}
