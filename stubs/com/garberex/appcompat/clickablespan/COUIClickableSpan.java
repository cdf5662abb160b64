/*
 * Stand-in for the COUI UI library's link span (com.garberex.appcompat.clickablespan.COUIClickableSpan):
 * a tappable span in the theme's link colour that calls its listener when tapped.
 */
package com.garberex.appcompat.clickablespan;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class COUIClickableSpan extends ClickableSpan {
    /** Told when the span is tapped. */
    public interface SpannableStrClickListener {
        void onClick();
    }

    private final Context context;
    private SpannableStrClickListener listener;

    public COUIClickableSpan(Context context) {
        this.context = context;
    }

    public void setStatusBarClickListener(SpannableStrClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick();
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(false);
    }
}
