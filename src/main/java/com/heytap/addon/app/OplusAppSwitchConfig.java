/*
 * Wraps either com.oplus.app.OplusAppSwitchConfig or ColorAppSwitchConfig and forwards config
 * changes and field access to it, choosing by OplusPlatformCheck.isOplusPlatform() on each call.
 * The constructor creates only the platform object and leaves the other field null. The set
 * getters and setters pass the wrapped object's HashSet references through without copying. A set
 * returned by getActivitySet or getPackageSet can therefore be changed by the caller, and a set
 * passed to a setter stays shared with the caller.
 */
package com.heytap.addon.app;

import com.calvofen.app.ColorAppSwitchConfig;

import java.util.HashSet;
import java.util.List;

import platform.OplusPlatformCheck;

public class OplusAppSwitchConfig {
    public static int TYPE_ACTIVITY;
    public static int TYPE_PACKAGE;

    /**
     * Package-private, so other classes in this package can reach the wrapped object directly. The
     * constructor sets only the one that matches the platform.
     */
    ColorAppSwitchConfig mAppSwitchConfig;
    com.oplus.app.OplusAppSwitchConfig mOplusAppSwitchConfig;

    static {
        // Both branches assign the same values, so TYPE_ACTIVITY is 1 and TYPE_PACKAGE is 2 on
        // either platform.
        if (OplusPlatformCheck.isOplusPlatform()) {
            TYPE_ACTIVITY = 1;
            TYPE_PACKAGE = 2;
        } else {
            TYPE_ACTIVITY = 1;
            TYPE_PACKAGE = 2;
        }
    }

    public OplusAppSwitchConfig() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            this.mOplusAppSwitchConfig = new com.oplus.app.OplusAppSwitchConfig();
        } else {
            this.mAppSwitchConfig = new ColorAppSwitchConfig();
        }
    }

    /**
     * How type selects a config list is up to the wrapped class; this method only forwards type
     * and the caller's list.
     */
    public void addAppConfig(int type, List<String> configs) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppSwitchConfig.addAppConfig(type, configs);
        } else {
            mAppSwitchConfig.addAppConfig(type, configs);
        }
    }

    /**
     * Returns the wrapped object's own set, not a copy, so edits to it change the config directly.
     */
    public HashSet<String> getActivitySet() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppSwitchConfig.mActivitySet;
        }
        return mAppSwitchConfig.mActivitySet;
    }

    public List<String> getConfigs(int type) {
        if (OplusPlatformCheck.isOplusPlatform()) {

            return mOplusAppSwitchConfig.getConfigs(type);
        }
        return mAppSwitchConfig.getConfigs(type);
    }

    public int getObserverFingerPrint() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppSwitchConfig.observerFingerPrint;
        }
        return mAppSwitchConfig.observerFingerPrint;
    }

    public HashSet<String> getPackageSet() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppSwitchConfig.mPackageSet;
        }
        return mAppSwitchConfig.mPackageSet;
    }

    public void removeAppConfig(int type) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppSwitchConfig.removeAppConfig(type);
        } else {
            mAppSwitchConfig.removeAppConfig(type);
        }
    }

    /**
     * Stores the caller's set itself, so later changes by the caller reach the wrapped config.
     */
    public void setActivitySet(HashSet<String> activitySet) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppSwitchConfig.mActivitySet = activitySet;
        } else {
            mAppSwitchConfig.mActivitySet = activitySet;
        }
    }

    public void setObserverFingerPrint(int fingerPrint) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppSwitchConfig.observerFingerPrint = fingerPrint;
        } else {
            mAppSwitchConfig.observerFingerPrint = fingerPrint;
        }
    }

    public void setPackageSet(HashSet<String> packageSet) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            mOplusAppSwitchConfig.mPackageSet = packageSet;
        } else {
            mAppSwitchConfig.mPackageSet = packageSet;
        }
    }

    @Override
    public String toString() {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOplusAppSwitchConfig.toString();
        }
        return mAppSwitchConfig.toString();
    }
}
