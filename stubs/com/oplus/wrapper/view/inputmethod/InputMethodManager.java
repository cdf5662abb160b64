/*
 * Stand-in for the phone maker's wrapper com.oplus.wrapper.view.inputmethod.InputMethodManager:
 * hands on to the framework's android.view.inputmethod.InputMethodManager.
 */
package com.oplus.wrapper.view.inputmethod;

public class InputMethodManager {
    private final android.view.inputmethod.InputMethodManager manager;

    public InputMethodManager(android.view.inputmethod.InputMethodManager manager) {
        this.manager = manager;
    }

    public int getInputMethodWindowVisibleHeight() {
        return manager.getInputMethodWindowVisibleHeight();
    }
}
