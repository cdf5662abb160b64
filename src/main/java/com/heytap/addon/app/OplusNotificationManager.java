/*
 * Forwards drive-mode and navigation queries to one of two platform notification managers. The
 * constructor creates the delegate chosen by OplusPlatformCheck.isOplus(), and each method checks
 * isOplus again to call that same delegate. Any RemoteException thrown by the delegate reaches the
 * caller unchanged.
 */
package com.heytap.addon.app;

import android.app.ColorNotificationManager;
import android.os.RemoteException;

import platform.OplusPlatformCheck;

public class OplusNotificationManager {
    /**
     * Holds the android.app.OplusNotificationManager and is set only on Oplus; otherwise it is
     * null.
     */
    private android.app.OplusNotificationManager mOplusActivityManager;
    private ColorNotificationManager mManager;

    /**
     * Exactly one delegate is created and the other stays null, so each method's isOplus check
     * must give the same answer as the one here.
     */
    public OplusNotificationManager() {
        if (OplusPlatformCheck.isOplus()) {
            mOplusActivityManager = new android.app.OplusNotificationManager();
        } else {
            mManager = new ColorNotificationManager();
        }
    }

    /**
     * 获取具有开车导航权限的应用列表。
     *
     * @param userId 用户ID
     * @return 应用列表
     */
    public String[] getEnableNavigationApps(int userId) throws RemoteException {
        // The userId is passed through as is, and the array comes straight from the delegate
        // without a copy made here.
        if (OplusPlatformCheck.isOplus()) {
            return mOplusActivityManager.getEnableNavigationApps(userId);
        } else {
           return  mManager.getEnableNavigationApps(userId);
        }
    }

    /**
     * 是否驾驶导航模式白名单
     * @param packageName 应用包名
     * @param userId 用户ID
     * @return true 在白名单中，false 非白名单
     */
    public boolean isDriveNavigationMode(String packageName, int userId) throws RemoteException {
        if (OplusPlatformCheck.isOplus()) {
            return mOplusActivityManager.isDriveNavigationMode(packageName, userId);
        } else {
            return mManager.isDriveNavigationMode(packageName, userId);
        }
    }

    /**
     * 是否开启驾驶模式免打扰
     * @param userId 用户ID
     * @return true 已开启驾驶模式免打扰，false 没有开启驾驶模式免打扰
     */
    public boolean isSuppressedByDriveMode(int userId) throws RemoteException {
        if (OplusPlatformCheck.isOplus()) {
            return mOplusActivityManager.isSuppressedByDriveMode(userId);
        } else {
            return mManager.isSuppressedByDriveMode(userId);
        }
    }

    /**
     * 开启驾驶模式免打扰
     * @param isOpen true: on, false: off
     * @param userId 用户ID
     */
    public void setSuppressedByDriveMode(boolean isOpen, int userId) throws RemoteException {
        if (OplusPlatformCheck.isOplus()) {
            // Nothing is returned; isSuppressedByDriveMode on the same delegate reads the state
            // back.
            mOplusActivityManager.setSuppressedByDriveMode(isOpen, userId);
        } else {
            mManager.setSuppressedByDriveMode(isOpen, userId);
        }
    }
}
