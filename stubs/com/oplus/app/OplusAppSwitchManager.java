/*
 * Stand-in for the phone maker's framework class com.oplus.app.OplusAppSwitchManager. The system
 * service reports app and activity switches; this stand-in watches the activities of the running
 * app (Application.ActivityLifecycleCallbacks) and tells each observer the switches that its
 * config names (activity class names, type 1; packages, type 2; everything when the config is
 * empty).
 */
package com.oplus.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class OplusAppSwitchManager {
    public static final int APP_SWITCH_VERSION = 1;

    private static final OplusAppSwitchManager INSTANCE = new OplusAppSwitchManager();
    private final Map<OnAppSwitchObserver, OplusAppSwitchConfig> observers = new LinkedHashMap<>();
    private Application application;
    private ComponentName front;

    public interface OnAppSwitchObserver {
        void onAppEnter(OplusAppEnterInfo info);

        void onAppExit(OplusAppExitInfo info);

        void onActivityEnter(OplusAppEnterInfo info);

        void onActivityExit(OplusAppExitInfo info);
    }

    public static OplusAppSwitchManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean registerAppSwitchObserver(Context context, OnAppSwitchObserver observer,
                                                          OplusAppSwitchConfig config) {
        if (observer == null) {
            return false;
        }
        watch(context);
        observers.put(observer, config == null ? new OplusAppSwitchConfig() : config);
        return true;
    }

    public synchronized boolean unregisterAppSwitchObserver(Context context, OnAppSwitchObserver observer) {
        return observers.remove(observer) != null;
    }

    private void watch(Context context) {
        if (application != null || context == null
                || !(context.getApplicationContext() instanceof Application)) {
            return;
        }
        application = (Application) context.getApplicationContext();
        // These callbacks see only this process's own activities, unlike the system service behind
        // the framework class. Switches among other apps are never reported. Leaving this app for
        // the launcher or another app resumes nothing here, so no exit arrives until one of this
        // app's activities resumes again.
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                switchTo(activity.getComponentName(), activity.isInMultiWindowMode() ? 1 : 0);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void switchTo(ComponentName next, int windowMode) {
        ComponentName previous;
        Map<OnAppSwitchObserver, OplusAppSwitchConfig> copy;
        synchronized (this) {
            previous = front;
            front = next;
            copy = new LinkedHashMap<>(observers);
        }
        if (next.equals(previous)) {
            return;
        }
        boolean appChanged = previous == null || !previous.getPackageName().equals(next.getPackageName());
        for (Map.Entry<OnAppSwitchObserver, OplusAppSwitchConfig> e : copy.entrySet()) {
            OnAppSwitchObserver observer = e.getKey();
            OplusAppSwitchConfig config = e.getValue();
            if (previous != null) {
                OplusAppExitInfo exit = new OplusAppExitInfo();
                exit.hasResumingActivity = true;
                exit.resumingActivityName = next.getClassName();
                exit.resumingPackageName = next.getPackageName();
                exit.resumingWindowMode = windowMode;
                if (wants(config, OplusAppSwitchConfig.TYPE_ACTIVITY, previous.getClassName())) {
                    exit.targetName = previous.getClassName();
                    observer.onActivityExit(exit);
                }
                if (appChanged && wants(config, OplusAppSwitchConfig.TYPE_PACKAGE, previous.getPackageName())) {
                    exit.targetName = previous.getPackageName();
                    observer.onAppExit(exit);
                }
            }
            OplusAppEnterInfo enter = new OplusAppEnterInfo();
            enter.windowMode = windowMode;
            enter.firstStart = previous == null;
            enter.launchedFromPackage = previous == null ? null : previous.getPackageName();
            if (wants(config, OplusAppSwitchConfig.TYPE_ACTIVITY, next.getClassName())) {
                enter.targetName = next.getClassName();
                observer.onActivityEnter(enter);
            }
            if (appChanged && wants(config, OplusAppSwitchConfig.TYPE_PACKAGE, next.getPackageName())) {
                enter.targetName = next.getPackageName();
                observer.onAppEnter(enter);
            }
        }
    }

    private static boolean wants(OplusAppSwitchConfig config, int type, String name) {
        boolean empty = config.getConfigs(OplusAppSwitchConfig.TYPE_ACTIVITY).isEmpty()
                && config.getConfigs(OplusAppSwitchConfig.TYPE_PACKAGE).isEmpty();
        return empty || config.getConfigs(type).contains(name);
    }
}
