/*
 * Stand-in for the older platform's framework class com.calvofen.app.ColorAccessControlManager:
 * the app lock / hidden apps manager com.oplus.app.OPlusAccessControlManager under its earlier
 * name, sharing its state.
 */
package com.calvofen.app;

import com.oplus.app.OPlusAccessControlManager;

public class ColorAccessControlManager extends OPlusAccessControlManager {
    private static final ColorAccessControlManager INSTANCE = new ColorAccessControlManager();

    public static ColorAccessControlManager getInstance() {
        return INSTANCE;
    }
}
