/*
 * Stand-in for the phone maker's framework class com.oplus.graphics.OplusCanvas: draws on the
 * stock Canvas (a smooth round rect is drawn as a plain round rect).
 */
package com.oplus.graphics;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

public class OplusCanvas {
    private final Canvas canvas;

    public OplusCanvas(Canvas canvas) {
        this.canvas = canvas;
    }

    public void drawSmoothRoundRect(RectF rect, float rx, float ry, Paint paint, float smoothness) {
        canvas.drawRoundRect(rect, rx, ry, paint);
    }
}
