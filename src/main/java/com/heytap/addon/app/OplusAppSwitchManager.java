/*
 * Adapts app and activity switch notifications to one observer interface, picking one of two
 * backends with OplusPlatformCheck.isOplus(). getInstance lazily builds a single shared instance
 * that holds either the com.oplus manager or an AppSwitchChecker. Registering wraps each caller
 * observer in a backend-specific listener that turns every enter or exit info into an
 * OplusAppEnterInfo or OplusAppExitInfo. That wrapper is cached in mMap, keyed by the caller's
 * observer, so unregistering can hand the same wrapper back to the backend. The static block fills
 * the public constants from the chosen backend when the class loads.
 */
package com.heytap.addon.app;

import android.content.Context;

import com.calvofen.app.ColorAppEnterInfo;
import com.calvofen.app.ColorAppExitInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import appswitch.AppSwitchChecker;
import platform.OplusPlatformCheck;

/**
 * Lets callers observe app and activity switches.
 */
public class OplusAppSwitchManager {
    /**
     * Maps each caller observer to the backend listener built for it. Values are typed Object
     * because they are com.oplus observers on one platform and AppSwitchChecker.SwitchListener on
     * the other. The synchronized wrapper makes each single get, put or remove thread-safe.
     */
    private Map<OnAppSwitchObserver, Object> mMap;
    private AppSwitchChecker mAppSwitchManager;
    /**
     * Used for the non-Oplus backend, so mOplusAppSwitchManager stays null in this instance.
     */
    private OplusAppSwitchManager(AppSwitchChecker appSwitchManager) {
        mMap = Collections.synchronizedMap(new HashMap<OnAppSwitchObserver, Object>());
        mAppSwitchManager = appSwitchManager;
    }
    /**
     * Used for the Oplus backend, so mAppSwitchManager stays null in this instance.
     */
    private OplusAppSwitchManager(com.oplus.app.OplusAppSwitchManager appSwitchManager) {
        mMap = Collections.synchronizedMap(new HashMap<OnAppSwitchObserver, Object>());
        mOplusAppSwitchManager = appSwitchManager;
    }
    private com.oplus.app.OplusAppSwitchManager mOplusAppSwitchManager;
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly
     * constructed instance.
     */
    private static volatile OplusAppSwitchManager sInstance;

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists. The inner
     * check stops two threads that both saw null from each creating an instance. The backend is
     * chosen once, at creation.
     */
    public static OplusAppSwitchManager getInstance() {
        if (sInstance == null) {
            synchronized (OplusAppSwitchManager.class) {
                if (sInstance == null) {
                    if (OplusPlatformCheck.isOplus()) {
                        sInstance = new OplusAppSwitchManager(com.oplus.app.OplusAppSwitchManager.getInstance());
                    } else {
                        sInstance = new OplusAppSwitchManager(AppSwitchChecker.create());
                    }
                }
            }
        }
        return sInstance;
    }

    /**
     * Register observer, notify it when switch change.
     *
     * @param observer {@link OnAppSwitchObserver#onAppEnter}
     *                 Will be invoked when switch into an new application;
     * @param config   {@link OplusAppSwitchConfig}
     *                 To make some filter, determine which states need to notify to the observer.
     * @return true if the observer is now registered; otherwise false
     */
    public boolean registerAppSwitchObserver(Context context, final OnAppSwitchObserver observer, OplusAppSwitchConfig config) {
        if (OplusPlatformCheck.isOplus()) {
            // A null observer goes straight to the backend with a null listener and nothing is
            // cached, since it cannot serve as a map key.
            if (observer == null) {
                if (config == null) {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, null, null);
                } else {
                    return mOplusAppSwitchManager.registerAppSwitchObserver(context, null, config.mOplusAppSwitchConfig);
                }
            }
            // Registering the same observer twice reuses the cached wrapper, so the backend
            // receives the same listener object both times.
            com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver fObserver = (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            if (fObserver == null) {
                fObserver = new com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver() {
                    @Override
                    public void onAppEnter(com.oplus.app.OplusAppEnterInfo enterInfo) {
                        // Each callback wraps the backend info in a fresh OplusAppEnterInfo or
                        // OplusAppExitInfo, so the caller gets a new object per event.
                        observer.onAppEnter(new OplusAppEnterInfo(enterInfo));
                    }

                    @Override
                    public void onAppExit(com.oplus.app.OplusAppExitInfo exitInfo) {
                        observer.onAppExit(new OplusAppExitInfo(exitInfo));
                    }

                    @Override
                    public void onActivityEnter(com.oplus.app.OplusAppEnterInfo enterInfo) {
                        observer.onActivityEnter(new OplusAppEnterInfo(enterInfo));
                    }

                    @Override
                    public void onActivityExit(com.oplus.app.OplusAppExitInfo exitInfo) {
                        observer.onActivityExit(new OplusAppExitInfo(exitInfo));
                    }
                };
                // Cached before the backend call, so the mapping exists even if registration then
                // returns false.
                mMap.put(observer, fObserver);
            }
            // A null config is passed through as null; otherwise the config's Oplus-side field is
            // used.
            if (config == null) {
                return mOplusAppSwitchManager.registerAppSwitchObserver(context, fObserver, null);
            } else {
                return mOplusAppSwitchManager.registerAppSwitchObserver(context, fObserver, config.mOplusAppSwitchConfig);
            }
        }else {
            // Same shape as the Oplus branch, but here the registering call is
            // AppSwitchChecker.shouldSwitch with config.mAppSwitchConfig.
            if (observer == null) {
                if (config == null) {
                    return mAppSwitchManager.shouldSwitch(context, null, null);
                } else {
                    return mAppSwitchManager.shouldSwitch(context, null, config.mAppSwitchConfig);
                }
            }
            // Reuses a cached SwitchListener for an observer registered earlier on this branch.
            AppSwitchChecker.SwitchListener cSwitchListener = (AppSwitchChecker.SwitchListener) mMap.get(observer);
            if (cSwitchListener == null) {
                cSwitchListener = new AppSwitchChecker.SwitchListener() {

                    @Override
                    public void onAppEnter(ColorAppEnterInfo info) {
                        observer.onAppEnter(new OplusAppEnterInfo(info));
                    }

                    @Override
                    public void onAppExit(ColorAppExitInfo info) {
                        observer.onAppExit(new OplusAppExitInfo(info));
                    }

                    @Override
                    public void onActivityEnter(ColorAppEnterInfo info) {
                        observer.onActivityEnter(new OplusAppEnterInfo(info));
                    }

                    @Override
                    public void onActivityExit(ColorAppExitInfo info) {
                        observer.onActivityExit(new OplusAppExitInfo(info));
                    }
                };
                mMap.put(observer, cSwitchListener);
            }
            if (config == null) {
                return mAppSwitchManager.shouldSwitch(context, cSwitchListener, null);
            } else {
                return mAppSwitchManager.shouldSwitch(context, cSwitchListener, config.mAppSwitchConfig);
            }
        }
    }

    /**
     * Reads the cached wrapper before removing the mapping, then passes it to the backend. For an
     * observer that was never registered, the lookup gives null and null is what the backend
     * receives.
     */
    public boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        if (OplusPlatformCheck.isOplus()) {
            com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver fObserver = (com.oplus.app.OplusAppSwitchManager.OnAppSwitchObserver) mMap.get(observer);
            mMap.remove(observer);
            return mOplusAppSwitchManager.unregisterAppSwitchObserver(context, fObserver);
        }else {
            AppSwitchChecker.SwitchListener cSwitchListener = (AppSwitchChecker.SwitchListener) mMap.get(observer);
            mMap.remove(observer);
            // On this branch the unregistering call is AppSwitchChecker.canAutoSwitch, given the
            // wrapper that was found.
            return mAppSwitchManager.canAutoSwitch(context, cSwitchListener);
        }
    }


    /**
     * Implemented by callers; each of the four callbacks receives the converted enter or exit
     * info.
     */
    public interface OnAppSwitchObserver {
        /**
         * A new application come into the screen,
         *
         * @param enterInfo information about enter application
         */
        public void onAppEnter(OplusAppEnterInfo enterInfo);

        /**
         * Old application will be switched out.
         *
         * @param exitInfo information about exit application
         */
        public void onAppExit(OplusAppExitInfo exitInfo);

        /**
         * A new activity come into the screen,
         *
         * @param enterInfo information about enter activity
         */
        public void onActivityEnter(OplusAppEnterInfo enterInfo);

        /**
         * Old activity will be switched out.
         *
         * @param exitInfo information about exit activity
         */
        public void onActivityExit(OplusAppExitInfo exitInfo);
    }

    /**
     * These are defaults, and the static block below overwrites them when the class is
     * initialised.
     */
    public static int APP_SWITCH_VERSION = 0;
    public static String INTENT_OPLUS_APP_SWITCH = null;
    public static String OPLUS_APP_SWITCH_SAFE_PERMISSIONS =null;
    public static String EXTRA_NOTIFY_TYPE = "";
    public static int NOTIFY_TYPE_APP_ENTER = 1;
    public static int NOTIFY_TYPE_APP_EXIT =2;
    public static int NOTIFY_TYPE_ACTIVITY_ENTER = 3;
    public static int NOTIFY_TYPE_ACTIVITY_EXIT = 4;
    public static String EXTRA_SWITCH_INFO = "";

    static {
        // Only the Oplus branch sets INTENT_OPLUS_APP_SWITCH and
        // OPLUS_APP_SWITCH_SAFE_PERMISSIONS, so both stay null otherwise. The notify types 1 to 4
        // match the defaults in both branches.
        if (OplusPlatformCheck.isOplus()) {
            APP_SWITCH_VERSION = com.oplus.app.OplusAppSwitchManager.APP_SWITCH_VERSION;
            INTENT_OPLUS_APP_SWITCH = "oppo.intent.action.APP_SWITCH";
            OPLUS_APP_SWITCH_SAFE_PERMISSIONS = "oppo.permission.OPPO_COMPONENT_SAFE";
            EXTRA_NOTIFY_TYPE = "extra_notify_type";
            NOTIFY_TYPE_APP_ENTER = 1;
            NOTIFY_TYPE_APP_EXIT = 2;
            NOTIFY_TYPE_ACTIVITY_ENTER = 3;
            NOTIFY_TYPE_ACTIVITY_EXIT = 4;
            EXTRA_SWITCH_INFO = "extyra_switch_info";
        } else {
            // The version comes from AppSwitchChecker.VERSION instead of the com.oplus manager.
            APP_SWITCH_VERSION = AppSwitchChecker.VERSION;
            EXTRA_NOTIFY_TYPE = "extra_notify_type";
            NOTIFY_TYPE_APP_ENTER = 1;
            NOTIFY_TYPE_APP_EXIT = 2;
            NOTIFY_TYPE_ACTIVITY_ENTER = 3;
            NOTIFY_TYPE_ACTIVITY_EXIT = 4;
            EXTRA_SWITCH_INFO = "extyra_switch_info";
        }
    }
}
