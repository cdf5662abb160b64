/*
 * Stand-in for the COUI UI library's stepped seek bar (com.garberex.appcompat.seekbar.COUISectionSeekBar):
 * a COUISeekBar whose progress moves in whole steps from 0 to max.
 */
package com.garberex.appcompat.seekbar;

import android.content.Context;
import android.util.AttributeSet;

public class COUISectionSeekBar extends COUISeekBar {
    public COUISectionSeekBar(Context context) {
        super(context);
    }

    public COUISectionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISectionSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
