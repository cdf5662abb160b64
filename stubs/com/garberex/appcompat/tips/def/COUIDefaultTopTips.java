/*
 * Stand-in for the COUI UI library's top tip bar (com.garberex.appcompat.tips.def.COUIDefaultTopTips): a LinearLayout holding the tip's views.
 */
package com.garberex.appcompat.tips.def;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class COUIDefaultTopTips extends LinearLayout {
    public COUIDefaultTopTips(Context context) {
        super(context);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIDefaultTopTips(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
