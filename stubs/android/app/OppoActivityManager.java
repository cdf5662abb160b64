/*
 * Stand-in for the older platform's framework class android.app.OppoActivityManager: the same
 * manager as android.app.OplusActivityManager under its earlier name, sharing its state; app
 * infos come as com.calvofen.app.ColorAppInfo.
 */
package android.app;

import android.content.ComponentName;

import com.calvofen.app.ColorAppInfo;
import com.oplus.app.OplusAppInfo;

import java.util.ArrayList;
import java.util.List;

public class OppoActivityManager {
    private final OplusActivityManager manager = new OplusActivityManager();

    /** The most recent tasks, at most maxNum, without those of the given activity type or windowing mode. */
    public static List<ActivityManager.RunningTaskInfo> getFilteredTasks(int maxNum, int ignoreActivityType, int ignoreWindowingMode) {
        List<ActivityManager.RunningTaskInfo> result = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo task : OplusActivityManager.tasks(Integer.MAX_VALUE)) {
            if (result.size() >= maxNum) {
                break;
            }
            if (task.getActivityType() != ignoreActivityType && task.getWindowingMode() != ignoreWindowingMode) {
                result.add(task);
            }
        }
        return result;
    }

    public void addBackgroundRestrictedInfo(String callerName, List<String> info) {
        manager.addBackgroundRestrictedInfo(callerName, info);
    }

    public void addPreventIndulgeList(List<String> appList) {
        manager.addPreventIndulgeList(appList);
    }

    public List<ColorAppInfo> getAllTopAppInfos() {
        List<ColorAppInfo> result = new ArrayList<>();
        for (OplusAppInfo info : manager.getAllTopAppInfos()) {
            ColorAppInfo color = new ColorAppInfo();
            color.appInfo = info.appInfo;
            color.windowingMode = info.windowingMode;
            color.topActivity = info.topActivity;
            result.add(color);
        }
        return result;
    }

    public List<String> getTaskPkgList(int num) {
        return manager.getTaskPkgList(num);
    }

    public ComponentName getTopActivityComponentName() {
        return manager.getTopActivityComponentName();
    }

    public void handleAppFromControlCenter(String pkgName, int userId) {
        manager.handleAppFromControlCenter(pkgName, userId);
    }

    public boolean isAppCallRefuseMode() {
        return manager.isAppCallRefuseMode();
    }

    public void setAllowLaunchApps(List<String> appList) {
        manager.setAllowLaunchApps(appList);
    }

    public void setAppCallRefuseMode(boolean refuse) {
        manager.setAppCallRefuseMode(refuse);
    }

    public void setChildSpaceMode(boolean mode) {
        manager.setChildSpaceMode(mode);
    }
}
