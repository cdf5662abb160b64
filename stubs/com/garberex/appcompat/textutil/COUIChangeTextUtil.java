/*
 * Stand-in for the COUI UI library's font scale limiter (com.garberex.appcompat.textutil.COUIChangeTextUtil):
 * text follows the system font scale only up to a ceiling set by a level (1: no growth, each level
 * above it allows 15 percent more, up to level 5).
 */
package com.garberex.appcompat.textutil;

import android.util.TypedValue;
import android.widget.TextView;

public final class COUIChangeTextUtil {
    private COUIChangeTextUtil() {
    }

    /** The largest font scale that [level] allows. */
    static float maxScale(int level) {
        int clamped = Math.max(1, Math.min(level, 5));
        return 1f + 0.15f * (clamped - 1);
    }

    /**
     * The size to use for [size] (in pixels, already grown by the font [scale]) when the growth
     * may go no further than [level] allows.
     */
    public static float getSuitableFontSize(float size, float scale, int level) {
        if (scale <= 0f) {
            return size;
        }
        float base = size / scale;
        return base * Math.min(scale, maxScale(level));
    }

    /** Limits [textView]'s text size to what [level] allows at the current font scale. */
    public static void adaptFontSize(TextView textView, int level) {
        if (textView == null) {
            return;
        }
        float scale = textView.getResources().getConfiguration().fontScale;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getSuitableFontSize(textView.getTextSize(), scale, level));
    }
}
