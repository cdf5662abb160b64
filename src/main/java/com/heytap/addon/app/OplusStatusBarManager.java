/*
 * Reports and sets whether the top page is fullscreen by forwarding to one of two platform status
 * bar managers. The constructor creates the one chosen by OplusPlatformCheck.isOplus(), and each
 * method repeats that check to reach it.
 */
package com.heytap.addon.app;

import android.os.RemoteException;

import platform.OplusPlatformCheck;

public class OplusStatusBarManager {
    private android.app.OplusStatusBarManager mOplusStatusBarManager;
    private android.app.ColorStatusBarManager mStatusBarManager;

    /**
     * Only one field is assigned; the other remains null, so the methods depend on isOplus
     * answering the same way every time.
     */
    public OplusStatusBarManager() {
        if (OplusPlatformCheck.isOplus()) {
            mOplusStatusBarManager = new android.app.OplusStatusBarManager();
        } else {
            mStatusBarManager = new android.app.ColorStatusBarManager();
        }
    }

    /**
     * 获取当前顶部页面是否全屏
     *
     * @return true为全屏, false不是全屏
     */
    public boolean getTopIsFullscreen() throws RemoteException {
        if (OplusPlatformCheck.isOplus()) {
            return mOplusStatusBarManager.getTopIsFullscreen();
        } else {
            return mStatusBarManager.getTopIsFullscreen();
        }
    }

    /**
     * 设置是否是全屏
     *
     * @param isFullScreen 当前顶部页面是否为全屏，true 为全屏， false 不是全屏
     */
    public void topIsFullscreen(boolean isFullScreen) throws RemoteException {
        if (OplusPlatformCheck.isOplus()) {
            mOplusStatusBarManager.topIsFullscreen(isFullScreen);
        } else {
            mStatusBarManager.topIsFullscreen(isFullScreen);
        }
    }
}
