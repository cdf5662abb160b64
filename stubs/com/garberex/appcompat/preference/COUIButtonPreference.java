/*
 * Stand-in for the COUI UI library's button row (com.garberex.appcompat.preference.COUIButtonPreference):
 * a preference row that acts as a button.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;

public class COUIButtonPreference extends COUIPreference {
    public COUIButtonPreference(Context context) {
        super(context);
    }

    public COUIButtonPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButtonPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Called when the row's button is clicked. */
    public interface OnButtonClickListener {
        void onClick(android.view.View view);
    }

    private CharSequence btnText;
    private OnButtonClickListener onButtonClickListener;

    public void setBtnText(CharSequence text) {
        btnText = text;
    }

    public CharSequence getBtnText() {
        return btnText;
    }

    public void setOnButtonClickListener(OnButtonClickListener listener) {
        onButtonClickListener = listener;
    }
}
