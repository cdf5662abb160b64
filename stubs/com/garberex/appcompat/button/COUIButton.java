/*
 * Stand-in for the COUI UI library's button (com.garberex.appcompat.button.COUIButton): an AppCompatButton.
 */
package com.garberex.appcompat.button;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Shrinks to 0.95 scale while pressed if scaling is on; animEnable only chooses a 150 ms animation
 * over an instant change of scale, with no colour effect.
 */
public class COUIButton extends AppCompatButton {
    private boolean animEnable;
    private boolean scaleEnable;

    public COUIButton(Context context) {
        super(context);
    }

    public COUIButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public COUIButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the button animates its colour when pressed. */
    public void setAnimEnable(boolean animEnable) {
        this.animEnable = animEnable;
    }

    /** Whether the button shrinks slightly while pressed. */
    public void setScaleEnable(boolean scaleEnable) {
        this.scaleEnable = scaleEnable;
        if (!scaleEnable) {
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        if (scaleEnable) {
            float scale = pressed ? 0.95f : 1f;
            if (animEnable) {
                animate().scaleX(scale).scaleY(scale).setDuration(150).start();
            } else {
                setScaleX(scale);
                setScaleY(scale);
            }
        }
    }
}
