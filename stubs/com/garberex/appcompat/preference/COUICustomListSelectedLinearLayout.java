/*
 * Stand-in for the COUI UI library's list row layout
 * (com.garberex.appcompat.preference.COUICustomListSelectedLinearLayout): a LinearLayout holding a
 * row's views (title, value, switch ...), shown as part of a group of rows.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

public class COUICustomListSelectedLinearLayout extends LinearLayout {
    /** Where the row sits in its group of rows, in the library's numbering. */
    private int positionInGroup;

    public COUICustomListSelectedLinearLayout(Context context) {
        super(context);
    }

    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICustomListSelectedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the row's background shows the press feedback. */
    public void setBackgroundAnimationEnabled(boolean enabled) {
        if (enabled) {
            TypedValue value = new TypedValue();
            if (getContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, value, true)
                    && value.resourceId != 0) {
                setBackgroundResource(value.resourceId);
            }
        } else {
            setBackground(null);
        }
    }

    public void setPositionInGroup(int position) {
        positionInGroup = position;
    }

    public int getPositionInGroup() {
        return positionInGroup;
    }
}
