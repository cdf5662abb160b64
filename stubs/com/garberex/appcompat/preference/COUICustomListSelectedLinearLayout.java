/*
 * Stand-in for the COUI UI library's selectable list row (com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout): a LinearLayout that holds a row's views (title, switch ...).
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

import android.widget.LinearLayout;

public class COUICustomListSelectedLinearLayout extends LinearLayout {
    public COUICustomListSelectedLinearLayout(Context context) {
        super(context);
    }

    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
