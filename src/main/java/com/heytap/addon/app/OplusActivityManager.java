/*
 * Forwards activity-management calls to either android.app.OplusActivityManager or
 * OppoActivityManager. The choice comes from OplusPlatformCheck.isOplusPlatform(), checked in the
 * constructor and again in each method. Each instance creates its own delegate and leaves the
 * other field null, so the platform answer must not change between construction and use. Results
 * that need a common type are converted on the way back, as getAllTopAppInfos does with
 * OplusAppInfo, and callback objects are wrapped before they are handed down. RemoteException from
 * the delegates is not caught and reaches the caller.
 */
package com.heytap.addon.app;

import android.app.ActivityManager;
import android.app.OppoActivityManager;
import android.content.ComponentName;
import android.os.RemoteException;

import com.calvofen.app.ColorAppInfo;

import java.util.ArrayList;
import java.util.List;

import platform.OplusPlatformCheck;

/**
 * Wraps either the Oplus or the Oppo activity manager,
 * depending on the platform the app runs on.
 */
public class OplusActivityManager {

    private OppoActivityManager mManager;
    private android.app.OplusActivityManager mOplusActivityManager;

    /**
     * There is no shared instance: every new OplusActivityManager builds its own platform
     * delegate.
     */
    public OplusActivityManager() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            this.mOplusActivityManager = new android.app.OplusActivityManager();
        } else {
            this.mManager = new OppoActivityManager();
        }
    }

    /**
     * Static, so it needs no instance. The two platforms take different arguments. On Oplus,
     * ignoreActivityType and ignoreWindowingMode are not passed on; elsewhere, isAppControlCall is
     * not. Callers should therefore supply all four.
     */
    public static List<ActivityManager.RunningTaskInfo> getFilteredTasks(int maxNum, int ignoreActivityType, int ignoreWindowingMode, boolean isAppControlCall) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return android.app.OplusActivityManager.getFilteredTasks(maxNum, isAppControlCall);
        }
        return OppoActivityManager.getFilteredTasks(maxNum, ignoreActivityType, ignoreWindowingMode);
    }

    public void addBackgroundRestrictedInfo(String callername, List<String> info) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusActivityManager.addBackgroundRestrictedInfo(callername, info);
        } else {
            mManager.addBackgroundRestrictedInfo(callername, info);
        }
    }

    public void addPreventIndulgeList(List<String> appList) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusActivityManager.addPreventIndulgeList(appList);
        } else {
            mManager.addPreventIndulgeList(appList);
        }
    }

    /**
     * Builds a new list on each call, wrapping the delegate's entries one by one in the same
     * order. Each OplusAppInfo copies its fields when it is constructed, so the result is a
     * snapshot; an empty delegate list gives an empty result.
     */
    public List<OplusAppInfo> getAllTopAppInfos() throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            List<com.oplus.app.OplusAppInfo> list = mOplusActivityManager.getAllTopAppInfos();
            List<OplusAppInfo> result = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                result.add(new OplusAppInfo(list.get(i)));
            }
            return result;
        } else {
            List<ColorAppInfo> list = mManager.getAllTopAppInfos();
            List<OplusAppInfo> result = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                result.add(new OplusAppInfo(list.get(i)));
            }
            return result;
        }
    }

    public List<String> getTaskPkgList(int num) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusActivityManager.getTaskPkgList(num);
        }
        return mManager.getTaskPkgList(num);
    }

    public ComponentName getTopActivityComponentName() throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusActivityManager.getTopActivityComponentName();
        }
        return mManager.getTopActivityComponentName();
    }

    public void handleAppFromControlCenter(String pkgName, int userId) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusActivityManager.handleAppFromControlCenter(pkgName, userId);
        } else {
            mManager.handleAppFromControlCenter(pkgName, userId);
        }
    }

    public boolean isAppCallRefuseMode() throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusActivityManager.isAppCallRefuseMode();
        }
        return mManager.isAppCallRefuseMode();
    }

    public void setAllowLaunchApps(List<String> appList) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusActivityManager.setAllowLaunchApps(appList);
        } else {
            mManager.setAllowLaunchApps(appList);
        }
    }

    public void setAppCallRefuseMode(boolean flag) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusActivityManager.setAppCallRefuseMode(flag);
        } else {
            mManager.setAppCallRefuseMode(flag);
        }
    }

    public void setChildSpaceMode(boolean childSpaceMode) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusActivityManager.setChildSpaceMode(childSpaceMode);
        } else {
            mManager.setChildSpaceMode(childSpaceMode);
        }
    }

    /**
     * The caller's OStartController is wrapped in a new OplusAppStartController or
     * OppoAppStartController on every call. Setting the same controller twice therefore hands the
     * platform two different objects.
     */
    public void setPreventIndulgeController(OStartController controller) throws RemoteException {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusActivityManager.setPreventIndulgeController(new OplusAppStartController(controller));
        } else {
            mManager.setPreventIndulgeController(new OppoAppStartController(controller));
        }
    }
}
