/*
 * Stand-in for the COUI UI library's three-state check box (com.garberex.appcompat.checkbox.COUICheckBox):
 * an AppCompatCheckBox whose state is 0 (unchecked), 1 (partly checked) or 2 (checked).
 */
package com.garberex.appcompat.checkbox;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

public class COUICheckBox extends AppCompatCheckBox {
    public static final int SELECT_NONE = 0;
    public static final int SELECT_PART = 1;
    public static final int SELECT_ALL = 2;

    private int state = SELECT_NONE;

    public COUICheckBox(Context context) {
        super(context);
    }

    public COUICheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUICheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getState() {
        return state;
    }

    /** Sets the state; the box shows as checked for states 1 and 2. */
    public void setState(int state) {
        this.state = state;
        super.setChecked(state != SELECT_NONE);
    }

    @Override
    public void setChecked(boolean checked) {
        state = checked ? SELECT_ALL : SELECT_NONE;
        super.setChecked(checked);
    }
}
