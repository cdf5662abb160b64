/*
 * Stand-in for the COUI UI library's preference row (com.garberex.appcompat.preference.COUIPreference):
 * an AndroidX Preference with a settable title colour.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {
    private ColorStateList titleColor;
    private View dividerStartAlignView;

    public COUIPreference(Context context) {
        super(context);
    }

    public COUIPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public COUIPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /** The colours of the title (by state: enabled, disabled ...). */
    public void setTitleColor(ColorStateList color) {
        titleColor = color;
        notifyChanged();
    }

    /** The view the row's divider lines up with: the title. */
    public View getDividerStartAlignView() {
        return dividerStartAlignView;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View title = holder.findViewById(android.R.id.title);
        dividerStartAlignView = title;
        if (titleColor != null && title instanceof TextView) {
            ((TextView) title).setTextColor(titleColor);
        }
    }
}
