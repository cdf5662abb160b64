/*
 * Declares callbacks for back, background and close clicks on a panel, plus a nested helper
 * exposing a static bindListener entry point.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface;

public interface PanelActionListener {

    public abstract class PanelActionListenerHelper {
        public static void bindListener(PanelActionListener listener) {
        }
    }

    void onBackClick();

    void onClickBackground();

    void onCloseClick();
}
