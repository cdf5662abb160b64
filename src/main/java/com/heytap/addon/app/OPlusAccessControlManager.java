/*
 * Gives callers one access-control API that forwards to the platform's own manager. A lazily built
 * singleton holds either the com.oplus manager or the ColorAccessControlManager. Each public
 * method of the outer class asks OplusPlatformCheck.isOplusPlatform() again to pick which field to
 * use. Only the field matching the platform at construction is set, so the check must give the
 * same answer for the life of the process. Observers work only on Oplus: registering wraps each
 * caller observer in an inner Binder stub and records the pair in mObserverMap, and unregistering
 * looks the stub up there so that the same stub object is removed.
 */
package com.heytap.addon.app;

import android.annotation.SuppressLint;
import android.os.RemoteException;
import android.util.Log;

import com.calvofen.app.ColorAccessControlManager;
import com.oplus.app.OplusAccessControlInfo;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import platform.OplusPlatformCheck;

/**
 * Wraps either the Oplus or the ColorOS access control manager,
 * depending on the platform the app runs on.
 */
public class OPlusAccessControlManager {
    private static final String TAG = "OPlusAccessControlManager";

    /**
     * Maps each caller observer to the stub registered for it. The key is the caller's own object,
     * so unregistering needs the same instance that was registered. Registering one observer twice
     * replaces the map entry with a new stub, and the earlier stub can then no longer be reached
     * through this map.
     */
    private Map<IOplusAccessControlObserver, OplusAccessControlObserver> mObserverMap = new HashMap<>();

    // Set on both platforms
    public static int USER_CURRENT;
    public static String ACCESS_CONTROL_LOCK_ENABLED;
    public static int FLAG_HIDE_ICON;

    // Set only on Oplus
    public static String TYPE_ENCRYPT;
    public static String TYPE_HIDE;

    private static OPlusAccessControlManager sInstance;

    private com.oplus.app.OPlusAccessControlManager mOPlusAccessControlManager;
    private ColorAccessControlManager mColorAccessControlManager;

    static {
        // Both branches assign the same ACCESS_CONTROL_LOCK_ENABLED and FLAG_HIDE_ICON literals,
        // and only USER_CURRENT is read from a platform class. Off Oplus, TYPE_ENCRYPT and
        // TYPE_HIDE keep the default null.
        if (OplusPlatformCheck.isOplusPlatform()) {
            TYPE_ENCRYPT = "type_encrypt";
            TYPE_HIDE = "type_hide";
            USER_CURRENT = com.oplus.app.OPlusAccessControlManager.USER_CURRENT;
            ACCESS_CONTROL_LOCK_ENABLED = "access_control_lock_enabled";
            FLAG_HIDE_ICON = 1;
        } else {
            USER_CURRENT = ColorAccessControlManager.USER_CURRENT;
            ACCESS_CONTROL_LOCK_ENABLED = "access_control_lock_enabled";
            FLAG_HIDE_ICON = 1;
        }
    }

    private OPlusAccessControlManager(com.oplus.app.OPlusAccessControlManager oPlusAccessControlManager) {
        this.mOPlusAccessControlManager = oPlusAccessControlManager;
    }

    private OPlusAccessControlManager(ColorAccessControlManager colorAccessControlManager) {
        this.mColorAccessControlManager = colorAccessControlManager;
    }

    /**
     * Builds the singleton on the first call and picks the delegate by platform. The second null
     * check inside the class lock stops a thread that waited on the lock from replacing an
     * instance another thread has just created. Later calls return the stored instance without
     * taking the lock.
     */
    public static OPlusAccessControlManager getInstance() {
        if (sInstance == null) {
            synchronized (OPlusAccessControlManager.class) {
                if (sInstance == null) {
                    if (OplusPlatformCheck.isOplusPlatform()) {
                        sInstance = new OPlusAccessControlManager(com.oplus.app.OPlusAccessControlManager.getInstance());
                    } else {
                        sInstance = new OPlusAccessControlManager(ColorAccessControlManager.getInstance());
                    }
                }
            }
        }
        return sInstance;
    }

    @SuppressLint("LongLogTag")
    public Map<String, Integer> getAccessControlAppsInfo(String type, int userId) {
        // On Oplus the delegate's map is returned as is, with no error handling. On ColorOS any
        // Throwable from the lookup or the call is logged under TAG, including one thrown inside
        // the target method. The method then falls through to return null, so callers must handle
        // a null map.
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOPlusAccessControlManager.getAccessControlAppsInfo(type, userId);
        } else {
            // The ColorOS method is looked up by reflection
            try {
                String clazz = "com.calvofen.app.ColorAccessControlManager";
                Class<?> mClass = Class.forName(clazz);
                Method method = mClass.getMethod("getAccessControlAppsInfo", String.class, int.class);
                Map<String, Integer> list = (Map<String, Integer>) method.invoke(mColorAccessControlManager, type, userId);
                return list;
            } catch (Throwable throwable) {
                Log.e(TAG, "getAccessControlAppsInfo: " + throwable.toString());
            }
        }
        return null;
    }

    /**
     * Off Oplus no delegate is called, and false is returned for every type and user.
     */
    public boolean getAccessControlEnabled(String type, int userId) {
        boolean result = false;
        if (OplusPlatformCheck.isOplusPlatform()) {
            result = mOPlusAccessControlManager.getAccessControlEnabled(type, userId);
        }
        return result;
    }

    public boolean getApplicationAccessControlEnabledAsUser(String packageName, int userId) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOPlusAccessControlManager.getApplicationAccessControlEnabledAsUser(packageName, userId);
        }
        return mColorAccessControlManager.getApplicationAccessControlEnabledAsUser(packageName, userId);
    }

    public Map<String, Integer> getPrivacyAppInfo(int userId) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            return mOPlusAccessControlManager.getPrivacyAppInfo(userId);
        }
        return mColorAccessControlManager.getPrivacyAppInfo(userId);
    }

    /**
     * Off Oplus this does nothing, so observers never receive callbacks there.
     */
    public void registerAccessControlObserver(String packageName, IOplusAccessControlObserver observer) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            OplusAccessControlObserver o = new OplusAccessControlObserver(observer);
            mObserverMap.put(observer, o);
            mOPlusAccessControlManager.registerAccessControlObserver(packageName, o);
        }
    }

    public void unregisterAccessControlObserver(String packageName, IOplusAccessControlObserver observer) {
        if (OplusPlatformCheck.isOplusPlatform()) {
            // The stub is removed from the map first, and the platform is called only for a stub
            // that was found. A second unregister, or one for an observer that was never
            // registered, therefore does nothing.
            final OplusAccessControlObserver o = mObserverMap.remove(observer);
            if (o != null) {
                mOPlusAccessControlManager.unregisterAccessControlObserver(packageName, o);
            }
        }
    }

    /**
     * Binder-side stub that forwards each platform callback to the caller's
     * IOplusAccessControlObserver. The two state-change callbacks drop their
     * OplusAccessControlInfo argument, because the caller's versions are called with no arguments.
     */
    class OplusAccessControlObserver extends com.oplus.app.IOplusAccessControlObserver.Stub {

        private final IOplusAccessControlObserver observer;

        OplusAccessControlObserver(IOplusAccessControlObserver observer) {
            this.observer = observer;
        }

        @Override
        public void onEncryptEnableChange(boolean enable) throws RemoteException {
            observer.onEncryptEnableChange(enable);
        }

        @Override
        public void onEncryptStateChange(OplusAccessControlInfo info) throws RemoteException {
            observer.onEncryptStateChange();
        }

        @Override
        public void onHideEnableChange(boolean enable) throws RemoteException {
            observer.onHideEnableChange(enable);

        }

        @Override
        public void onHideStateChange(OplusAccessControlInfo info) throws RemoteException {
            observer.onHideStateChange();
        }
    }
}
