/*
 * Stand-in for the COUI UI library's switch row (com.garberex.appcompat.preference.COUISwitchPreference):
 * AndroidX's SwitchPreferenceCompat, with the library's click sound and haptic feedback switches.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.preference.PreferenceViewHolder;
import androidx.preference.SwitchPreferenceCompat;

public class COUISwitchPreference extends SwitchPreferenceCompat {
    private boolean playSound = true;
    private boolean performFeedback = true;
    private View dividerStartAlignView;
    private View itemView;
    private int borderRectRadius = -1;

    public COUISwitchPreference(Context context) {
        super(context);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUISwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether a tap on the row plays the click sound. */
    public void setPlaySound(boolean playSound) {
        this.playSound = playSound;
    }

    /** Whether a tap on the row gives haptic feedback. */
    public void setPerformFeedBack(boolean performFeedback) {
        this.performFeedback = performFeedback;
    }

    /** The corner radius of the row's background (-1: the library's default). */
    public void setBorderRectRadius(int radius) {
        borderRectRadius = radius;
        notifyChanged();
    }

    public int getBorderRectRadius() {
        return borderRectRadius;
    }

    public View getDividerStartAlignView() {
        return dividerStartAlignView;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        itemView.setSoundEffectsEnabled(playSound);
        dividerStartAlignView = holder.findViewById(android.R.id.title);
    }

    @Override
    protected void onClick() {
        if (performFeedback && itemView != null) {
            itemView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        super.onClick();
    }
}
