/*
 * Stand-in for the phone maker's framework class com.oplus.app.OPlusAccessControlManager (app lock
 * "type_encrypt" and hidden apps "type_hide"). It keeps, per user and type, the flags of each app
 * and whether the type is switched on; setAccessControl (the settings' end) changes them and
 * tells the observers.
 */
package com.oplus.app;

import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OPlusAccessControlManager {
    public static final int USER_CURRENT = android.os.UserHandle.USER_CURRENT;
    public static final String TYPE_ENCRYPT = "type_encrypt";
    public static final String TYPE_HIDE = "type_hide";

    private static final OPlusAccessControlManager INSTANCE = new OPlusAccessControlManager();
    /** user -> type -> package -> flags. */
    private static final Map<Integer, Map<String, Map<String, Integer>>> APPS = new HashMap<>();
    /** user -> type -> switched on. */
    private static final Map<Integer, Map<String, Boolean>> ENABLED = new HashMap<>();
    private static final Map<IOplusAccessControlObserver, String> OBSERVERS = new HashMap<>();

    public static OPlusAccessControlManager getInstance() {
        return INSTANCE;
    }

    private static int user(int userId) {
        return userId == USER_CURRENT ? android.os.UserHandle.myUserId() : userId;
    }

    public Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        synchronized (APPS) {
            Map<String, Integer> apps = APPS.getOrDefault(user(userId), new HashMap<>()).get(type);
            return apps == null ? new HashMap<>() : new HashMap<>(apps);
        }
    }

    public boolean getAccessControlEnabled(String type, int userId) {
        synchronized (APPS) {
            return Boolean.TRUE.equals(ENABLED.getOrDefault(user(userId), new HashMap<>()).get(type));
        }
    }

    /** Whether the app is locked for the user while app lock is switched on. */
    public boolean getApplicationAccessControlEnabledAsUser(String packageName, int userId) {
        return getAccessControlEnabled(TYPE_ENCRYPT, userId)
                && getAccessControlAppsInfo(TYPE_ENCRYPT, userId).containsKey(packageName);
    }

    /** The user's hidden (privacy) apps with their flags. */
    public Map<String, Integer> getPrivacyAppInfo(int userId) {
        return getAccessControlAppsInfo(TYPE_HIDE, userId);
    }

    public void registerAccessControlObserver(String packageName, IOplusAccessControlObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.put(observer, packageName);
        }
    }

    public void unregisterAccessControlObserver(String packageName, IOplusAccessControlObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.remove(observer);
        }
    }

    /** Switches a type on or off for the user and sets (flags != null) or clears an app's flags. */
    public void setAccessControl(String type, int userId, boolean enabled, String packageName, Integer flags)
            throws RemoteException {
        int u = user(userId);
        boolean switched;
        synchronized (APPS) {
            Map<String, Boolean> on = ENABLED.computeIfAbsent(u, k -> new HashMap<>());
            switched = !Boolean.valueOf(enabled).equals(on.put(type, enabled));
            Map<String, Integer> apps = APPS.computeIfAbsent(u, k -> new HashMap<>()).computeIfAbsent(type, k -> new HashMap<>());
            if (packageName != null) {
                if (flags != null) {
                    apps.put(packageName, flags);
                } else {
                    apps.remove(packageName);
                }
            }
        }
        OplusAccessControlInfo info = new OplusAccessControlInfo();
        info.packageName = packageName;
        info.userId = u;
        info.type = type;
        info.enabled = flags != null;
        List<IOplusAccessControlObserver> observers;
        synchronized (OBSERVERS) {
            observers = new ArrayList<>(OBSERVERS.keySet());
        }
        for (IOplusAccessControlObserver o : observers) {
            boolean encrypt = TYPE_ENCRYPT.equals(type);
            if (switched) {
                if (encrypt) {
                    o.onEncryptEnableChange(enabled);
                } else {
                    o.onHideEnableChange(enabled);
                }
            }
            if (packageName != null) {
                if (encrypt) {
                    o.onEncryptStateChange(info);
                } else {
                    o.onHideStateChange(info);
                }
            }
        }
    }
}
