/*
 * Stand-in for the phone maker's framework class
 * com.oplus.view.inputmethod.OplusInputMethodManager: hands on to the framework's
 * InputMethodManager of the given (or running) app.
 */
package com.oplus.view.inputmethod;

import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.view.inputmethod.InputMethodManager;

public class OplusInputMethodManager {
    private static final OplusInputMethodManager INSTANCE = new OplusInputMethodManager();

    public static OplusInputMethodManager getInstance() {
        return INSTANCE;
    }

    private static InputMethodManager manager(Context context) {
        Context c = context;
        if (c == null) {
            Application app = ActivityThread.currentApplication();
            c = app;
        }
        return c == null ? null : c.getSystemService(InputMethodManager.class);
    }

    public int getInputMethodWindowVisibleHeight(Context context) {
        InputMethodManager imm = manager(context);
        return imm == null ? 0 : imm.getInputMethodWindowVisibleHeight();
    }

    /** Hides the keyboard from the windows of the running app that hold focus. */
    public void hideCurrentInputMethod() {
        InputMethodManager imm = manager(null);
        if (imm == null) {
            return;
        }
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.hasWindowFocus()) {
                imm.hideSoftInputFromWindow(root.getWindowToken(), 0);
            }
        }
    }
}
