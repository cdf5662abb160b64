/*
 * Stand-in for the COUI UI library's menu row (com.garberex.appcompat.preference.COUIMenuPreference):
 * a row whose entries are chosen from a list, showing the chosen one's text at its end.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIMenuPreference extends COUIListPreference {
    public COUIMenuPreference(Context context) {
        super(context);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIMenuPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
