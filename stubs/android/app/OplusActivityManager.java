/*
 * Stand-in for the phone maker's framework class android.app.OplusActivityManager (not in
 * android-all). It answers from the stock ActivityManager of the running application.
 */
package android.app;

import android.content.ComponentName;
import android.content.Context;

import com.oplus.app.OplusAppInfo;
import com.oplus.util.OplusProcDependData;

import java.util.ArrayList;
import java.util.List;

public class OplusActivityManager {

    public OplusActivityManager() {
    }

    static ActivityManager activityManager() {
        Application app = ActivityThread.currentApplication();
        return app == null ? null : (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
    }

    static List<ActivityManager.RunningTaskInfo> tasks(int max) {
        ActivityManager am = activityManager();
        List<ActivityManager.RunningTaskInfo> tasks = am == null ? null : am.getRunningTasks(max);
        return tasks == null ? new ArrayList<>() : tasks;
    }

    /** The top activity of the most recent task, or null when there is none. */
    public ComponentName getTopActivityComponentName() {
        List<ActivityManager.RunningTaskInfo> tasks = tasks(1);
        return tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    /** One entry per running task that has a top activity, most recent first. */
    public List<OplusAppInfo> getAllTopAppInfos() {
        List<OplusAppInfo> result = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo task : tasks(Integer.MAX_VALUE)) {
            if (task.topActivity != null) {
                OplusAppInfo info = new OplusAppInfo();
                info.topActivity = task.topActivity;
                info.windowingMode = task.getWindowingMode();
                result.add(info);
            }
        }
        return result;
    }

    public List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        ActivityManager am = activityManager();
        List<ActivityManager.RunningAppProcessInfo> list = am == null ? null : am.getRunningAppProcesses();
        return list == null ? new ArrayList<>() : list;
    }

    /** The packages hosted by the process with this pid (what the process depends on). */
    public List<OplusProcDependData> getProcDependency(int pid) {
        List<OplusProcDependData> result = new ArrayList<>();
        for (ActivityManager.RunningAppProcessInfo info : getRunningAppProcesses()) {
            if (info.pid == pid && info.pkgList != null) {
                for (String pkg : info.pkgList) {
                    result.add(new OplusProcDependData(info.pid, info.uid, pkg, info.processName));
                }
            }
        }
        return result;
    }
}
