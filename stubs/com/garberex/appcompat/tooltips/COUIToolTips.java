/*
 * Stand-in for the COUI UI library's tool tip (com.garberex.appcompat.tooltips.COUIToolTips): a
 * PopupWindow showing a short text next to a view.
 */
package com.garberex.appcompat.tooltips;

import android.view.Window;
import android.widget.PopupWindow;

public class COUIToolTips extends PopupWindow {
    private final Window window;

    /** A tip for views of [window] (may be null until the tip is given content). */
    public COUIToolTips(Window window) {
        super();
        this.window = window;
    }

    public Window getWindow() {
        return window;
    }
}
