/*
 * Stand-in for the COUI UI library's preference row (com.garberex.appcompat.preference.COUIPreference):
 * an AndroidX Preference with a settable title colour.
 */
package com.garberex.appcompat.preference;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

public class COUIPreference extends Preference {
    /** Told of a tap on the row and where in the row it landed. */
    public interface OnPreciseClickListener {
        void onPreciseClick(View view, int x, int y);
    }

    private ColorStateList titleColor;
    private View dividerStartAlignView;
    private View itemView;
    private int borderRectRadius = -1;
    private int lastTouchX;
    private int lastTouchY;
    private OnPreciseClickListener onPreciseClickListener;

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

    public void setOnPreciseClickListener(OnPreciseClickListener listener) {
        onPreciseClickListener = listener;
    }

    /** The corner radius of the row's background (-1: the library's default). */
    public void setBorderRectRadius(int radius) {
        borderRectRadius = radius;
        notifyChanged();
    }

    public int getBorderRectRadius() {
        return borderRectRadius;
    }

    /** The view the row's divider lines up with: the title. */
    public View getDividerStartAlignView() {
        return dividerStartAlignView;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        itemView = holder.itemView;
        itemView.setOnTouchListener((v, event) -> {
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();
            }
            return false;
        });
        View title = holder.findViewById(android.R.id.title);
        dividerStartAlignView = title;
        if (titleColor != null && title instanceof TextView) {
            ((TextView) title).setTextColor(titleColor);
        }
    }

    @Override
    protected void onClick() {
        super.onClick();
        if (onPreciseClickListener != null) {
            onPreciseClickListener.onPreciseClick(itemView, lastTouchX, lastTouchY);
        }
    }
}
