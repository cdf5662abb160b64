/*
 * Stand-in for the COUI UI library's bottom panel dialog (com.garberex.appcompat.panel.COUIBottomSheetDialog):
 * material's BottomSheetDialog with the library's calls for dragging, the panel colour and
 * configuration changes.
 */
package com.garberex.appcompat.panel;

import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;

public class COUIBottomSheetDialog extends BottomSheetDialog {
    private final ComponentCallbacks configCallbacks = new ComponentCallbacks() {
        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            updateLayoutWhileConfigChange(newConfig);
        }

        @Override
        public void onLowMemory() {
        }
    };
    private Integer panelBackgroundTint;

    public COUIBottomSheetDialog(Context context) {
        super(context);
    }

    public COUIBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    /** Whether the panel can be dragged up and down (and away). */
    public void setDraggable(boolean draggable) {
        getBehavior().setDraggable(draggable);
    }

    /** Tints the panel's background with [color]. */
    public void setPanelBackgroundTintColor(int color) {
        panelBackgroundTint = color;
        applyPanelBackgroundTint();
    }

    /** Closes the panel; [withAnimation] false closes it at once. */
    public void dismiss(boolean withAnimation) {
        setDismissWithAnimation(withAnimation);
        dismiss();
    }

    /** Called when the configuration changes while the panel is shown. */
    public void updateLayoutWhileConfigChange(Configuration configuration) {
        applyPanelBackgroundTint();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        getContext().registerComponentCallbacks(configCallbacks);
        applyPanelBackgroundTint();
    }

    @Override
    public void onDetachedFromWindow() {
        getContext().unregisterComponentCallbacks(configCallbacks);
        super.onDetachedFromWindow();
    }

    private void applyPanelBackgroundTint() {
        View sheet = findViewById(com.google.android.material.R.id.design_bottom_sheet);
        if (sheet != null && panelBackgroundTint != null) {
            ViewCompat.setBackgroundTintList(sheet, ColorStateList.valueOf(panelBackgroundTint));
        }
    }
}
