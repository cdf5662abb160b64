/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusAppSwitchConfig: which
 * activities (type 1) and packages (type 2) an app-switch observer wants to hear about.
 */
package com.oplus.app;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class OplusAppSwitchConfig {
    public static final int TYPE_ACTIVITY = 1;
    public static final int TYPE_PACKAGE = 2;

    private final Map<Integer, List<String>> configs = new HashMap<>();
    public HashSet<String> mActivitySet = new HashSet<>();
    public HashSet<String> mPackageSet = new HashSet<>();
    public int observerFingerPrint;

    public void addAppConfig(int type, List<String> names) {
        List<String> list = configs.get(type);
        if (list == null) {
            list = new ArrayList<>();
            configs.put(type, list);
        }
        list.addAll(names);
        if (type == TYPE_ACTIVITY) {
            mActivitySet.addAll(names);
        } else if (type == TYPE_PACKAGE) {
            mPackageSet.addAll(names);
        }
    }

    public void removeAppConfig(int type) {
        List<String> removed = configs.remove(type);
        if (type == TYPE_ACTIVITY && removed != null) {
            mActivitySet.removeAll(removed);
        } else if (type == TYPE_PACKAGE && removed != null) {
            mPackageSet.removeAll(removed);
        }
    }

    public List<String> getConfigs(int type) {
        List<String> list = configs.get(type);
        return list == null ? new ArrayList<>() : list;
    }

    @Override
    public String toString() {
        return "OplusAppSwitchConfig" + configs;
    }
}
