/*
 * Paints a solid rectangle in the span color behind each laid-out line. The rectangle is as wide
 * as the line's measured text and runs from the paint's ascent to its descent around the baseline.
 * The paint's own color is swapped in only for the draw and then restored, so later drawing with
 * this paint keeps its color.
 */
package com.coloros.accessibilityassistant.subtitle.view.custom

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.TextUtils
import android.text.style.LineBackgroundSpan
import android.view.View

import androidx.annotation.ColorInt

import java.util.Locale

/**
 * 颜色段落高亮标记
 */
class ColorLineBackgroundSpan(
    @ColorInt private val color: Int
) : LineBackgroundSpan {
    override fun drawBackground(
        canvas: Canvas,
        paint: Paint,
        left: Int,
        right: Int,
        top: Int,
        baseline: Int,
        bottom: Int,
        text: CharSequence,
        start: Int,
        end: Int,
        lineNumber: Int
    ) {
        val lineTextSize = text.subSequence(start, end).toString()
        // The width comes from the line's characters measured with the current paint, and toInt
        // truncates it, so a width of 120.7 px gives a 120 px rectangle.
        val lineTextLength = paint.measureText(lineTextSize)
        //保存原有颜色
        val tempColor = paint.color
        paint.color = color
        // Alignment follows the default locale's direction, not the view's or the text's own
        // direction. For right-to-left, the rectangle ends at the line's right edge.
        if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) ==
            View.LAYOUT_DIRECTION_RTL
        ) {
            canvas.drawRect(
                Rect(
                    right - lineTextLength.toInt(),
                    (baseline + paint.ascent()).toInt(),
                    right,
                    (baseline + paint.descent()).toInt()
                ),
                paint
            )
        } else {
            // Left-to-right lines start at x = 0 rather than at the left argument.
            canvas.drawRect(
                Rect(
                    0,
                    (baseline + paint.ascent()).toInt(),
                    lineTextLength.toInt(),
                    (baseline + paint.descent()).toInt()
                ),
                paint
            )
        }
        //恢复颜色
        paint.color = tempColor
    }
}
