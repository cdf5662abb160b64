/*
 * Forwards whitelist lookups and stage-protect updates to one of two platform whitelist managers.
 * The constructor creates the one chosen by OplusPlatformCheck.isOplus() from the given Context.
 * Each method repeats that check and returns the delegate's result as is.
 */
package com.heytap.addon.app;

import android.content.Context;

import java.util.ArrayList;

import platform.OplusPlatformCheck;

public class OplusWhiteListManager {
    /**
     * Package-private; only the constructor assigns it, and only on Oplus, while the field below
     * is assigned on the other path.
     */
    android.app.OplusWhiteListManager mOplusWhiteListManager;
    android.app.OppoWhiteListManager mOppoWhiteListManager;
    public ArrayList<String> getGlobalWhiteList() {
        if (OplusPlatformCheck.isOplus()) {
            return mOplusWhiteListManager.getGlobalWhiteList();
        } else {
            return mOppoWhiteListManager.getGlobalWhiteList();
        }
    }
    /**
     * Same lookup, with source passed unchanged so the delegate can narrow the list.
     */
    public ArrayList<String> getGlobalWhiteList(int source) {
        if (OplusPlatformCheck.isOplus()) {
            return mOplusWhiteListManager.getGlobalWhiteList(source);
        } else {
            return mOppoWhiteListManager.getGlobalWhiteList(source);
        }
    }

    public OplusWhiteListManager(Context context) {
        if (OplusPlatformCheck.isOplus()) {
            mOplusWhiteListManager = new android.app.OplusWhiteListManager(context);
        } else {
            mOppoWhiteListManager = new android.app.OppoWhiteListManager(context);
        }
    }
    /**
     * pkg and startTime go to the delegate untouched; this class applies no unit or range checks.
     */
    public void addStageProtectInfo(String pkg, long startTime) {
        if (OplusPlatformCheck.isOplus()) {
            mOplusWhiteListManager.addStageProtectInfo(pkg, startTime);
        } else {
            mOppoWhiteListManager.addStageProtectInfo(pkg, startTime);
        }
    }
    public ArrayList<String> getGlobalProcessWhiteList() {
        if (OplusPlatformCheck.isOplus()) {
            return mOplusWhiteListManager.getGlobalProcessWhiteList();
        } else {
            return mOppoWhiteListManager.getGlobalProcessWhiteList();
        }
    }
    /**
     * type is forwarded unchecked; the delegate decides what values it accepts.
     */
    public ArrayList<String> getStageProtectListFromPkg(String pkgName, int type) {
        if (OplusPlatformCheck.isOplus()) {
            return mOplusWhiteListManager.getStageProtectListFromPkg(pkgName, type);
        } else {
            return mOppoWhiteListManager.getStageProtectListFromPkg(pkgName, type);
        }
    }
    public void removeStageProtectInfo(String pkgName) {
        if (OplusPlatformCheck.isOplus()) {
            mOplusWhiteListManager.removeStageProtectInfo(pkgName);
        } else {
            mOppoWhiteListManager.removeStageProtectInfo(pkgName);
        }
    }

}
