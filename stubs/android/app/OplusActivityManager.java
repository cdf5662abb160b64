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
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OplusActivityManager {
    /** The settings the system keeps for the activity manager, shared by all instances. */
    private static final Map<String, List<String>> BACKGROUND_RESTRICTED = new HashMap<>();
    private static final Set<String> PREVENT_INDULGE = new LinkedHashSet<>();
    private static final Set<String> ALLOW_LAUNCH = new LinkedHashSet<>();
    private static volatile boolean appCallRefuseMode;
    private static volatile boolean childSpaceMode;

    public OplusActivityManager() {
    }

    /** The most recent tasks, at most maxNum. */
    public static List<ActivityManager.RunningTaskInfo> getFilteredTasks(int maxNum, boolean isAppControlCall) {
        return tasks(maxNum);
    }

    public void addBackgroundRestrictedInfo(String callerName, List<String> info) {
        synchronized (BACKGROUND_RESTRICTED) {
            BACKGROUND_RESTRICTED.computeIfAbsent(callerName, k -> new ArrayList<>()).addAll(info);
        }
    }

    public void addPreventIndulgeList(List<String> appList) {
        synchronized (PREVENT_INDULGE) {
            PREVENT_INDULGE.addAll(appList);
        }
    }

    public void setAllowLaunchApps(List<String> appList) {
        synchronized (ALLOW_LAUNCH) {
            ALLOW_LAUNCH.clear();
            ALLOW_LAUNCH.addAll(appList);
        }
    }

    public boolean isAppCallRefuseMode() {
        return appCallRefuseMode;
    }

    public void setAppCallRefuseMode(boolean refuse) {
        appCallRefuseMode = refuse;
    }

    public void setChildSpaceMode(boolean mode) {
        childSpaceMode = mode;
    }

    /** The packages of the most recent tasks, at most num. */
    public List<String> getTaskPkgList(int num) {
        List<String> result = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo task : tasks(num)) {
            if (task.topActivity != null) {
                result.add(task.topActivity.getPackageName());
            }
        }
        return result;
    }

    /** The control center closes the app: its background processes are ended. */
    public void handleAppFromControlCenter(String pkgName, int userId) {
        ActivityManager am = activityManager();
        if (am != null) {
            am.killBackgroundProcesses(pkgName);
        }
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
