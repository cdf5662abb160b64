/*
 * Stand-in for the phone maker's framework class
 * com.oplus.view.inputmethod.OplusInputMethodObserver: told when the keyboard shows or hides.
 */
package com.oplus.view.inputmethod;

public abstract class OplusInputMethodObserver {
    public void onVisibilityChanged(boolean isVisible) {
    }
}
