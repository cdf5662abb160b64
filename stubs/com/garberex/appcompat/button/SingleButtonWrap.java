/*
 * Stand-in for the COUI UI library's single-button holder (com.garberex.appcompat.button.SingleButtonWrap):
 * keeps a lone bottom button no wider than the window allows after a configuration change.
 */
package com.garberex.appcompat.button;

import android.content.res.Configuration;

public class SingleButtonWrap {
    private final COUIButton button;

    public SingleButtonWrap(COUIButton button, int type) {
        this.button = button;
    }

    public void onConfigurationChanged(Configuration configuration) {
        float density = button.getResources().getDisplayMetrics().density;
        button.setMaxWidth((int) (configuration.screenWidthDp * density));
        button.requestLayout();
    }
}
