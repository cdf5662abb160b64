/*
 * Stand-in for the COUI UI library's text view helper
 * (com.garberex.appcompat.textviewcompatutil.COUITextViewCompatUtil): gives a text button the
 * theme's pressed ripple.
 */
package com.garberex.appcompat.textviewcompatutil;

import android.util.TypedValue;
import android.widget.TextView;

public final class COUITextViewCompatUtil {
    private COUITextViewCompatUtil() {
    }

    public static void setPressRippleDrawable(TextView textView) {
        TypedValue value = new TypedValue();
        if (textView.getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                && value.resourceId != 0) {
            textView.setBackgroundResource(value.resourceId);
        }
    }
}
