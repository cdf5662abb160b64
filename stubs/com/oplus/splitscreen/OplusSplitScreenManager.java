/*
 * Stand-in for the phone maker's framework class com.oplus.splitscreen.OplusSplitScreenManager.
 * Split-screen mode is read from the visible windows (a window in multi-window mode); observers
 * are kept and told each change of that state.
 */
package com.oplus.splitscreen;

import android.app.WindowConfiguration;
import android.os.Bundle;
import android.view.OplusWindowManager;

import com.oplus.app.IOplusSplitScreenObserver;
import com.oplus.app.OplusWindowInfo;

import java.util.ArrayList;
import java.util.List;

public class OplusSplitScreenManager {
    private static final OplusSplitScreenManager INSTANCE = new OplusSplitScreenManager();
    private final List<IOplusSplitScreenObserver> observers = new ArrayList<>();
    private boolean lastState;

    public static OplusSplitScreenManager getInstance() {
        return INSTANCE;
    }

    public boolean isInSplitScreenMode() {
        for (OplusWindowInfo info : new OplusWindowManager().getAllVisibleWindowInfo()) {
            if (info.windowingMode == WindowConfiguration.WINDOWING_MODE_MULTI_WINDOW) {
                return true;
            }
        }
        return false;
    }

    public boolean registerSplitScreenObserver(IOplusSplitScreenObserver observer) {
        if (observer == null) {
            return false;
        }
        synchronized (observers) {
            if (observers.isEmpty()) {
                lastState = isInSplitScreenMode();
            }
            observers.add(observer);
        }
        return true;
    }

    public boolean unregisterSplitScreenObserver(IOplusSplitScreenObserver observer) {
        synchronized (observers) {
            return observers.remove(observer);
        }
    }

    /** Tells the observers when split-screen mode has changed since the last look. */
    public void notifySplitScreenStateChanged() {
        boolean now = isInSplitScreenMode();
        List<IOplusSplitScreenObserver> copy;
        synchronized (observers) {
            if (now == lastState) {
                return;
            }
            lastState = now;
            copy = new ArrayList<>(observers);
        }
        Bundle args = new Bundle();
        args.putBoolean("isInSplitScreenMode", now);
        for (IOplusSplitScreenObserver o : copy) {
            o.onStateChanged("splitScreenModeChange", args);
        }
    }
}
