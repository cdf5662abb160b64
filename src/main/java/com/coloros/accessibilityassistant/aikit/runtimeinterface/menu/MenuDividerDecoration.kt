/*
 * Draws horizontal dividers between the rows of a RecyclerView and leaves none under the last row.
 * Each divider is the drawable's intrinsic height tall and ends at its row's decorated bottom.
 * That bottom is shifted by the row's translationY, so the divider moves with an animated row.
 */
package com.coloros.accessibilityassistant.aikit.runtimeinterface.menu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

internal class MenuDividerDecoration(context: Context, orientation: Int) : DividerItemDecoration(context, orientation) {
    private val bounds = Rect()

    override fun onDraw(
        canvas: Canvas,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        val divider = drawable
        if (parent.layoutManager == null || divider == null) {
            return
        }

        canvas.save()
        val left: Int
        val right: Int
        if (parent.clipToPadding) {
            left = parent.paddingLeft
            right = parent.width - parent.paddingRight
            canvas.clipRect(
                left, parent.paddingTop, right,
                parent.height - parent.paddingBottom
            )
        } else {
            left = 0
            right = parent.width
        }

        // 最后一项下方不画分割线
        val childCount = parent.childCount - 1
        // With 3 rows, dividers go under rows 0 and 1; with no rows the range is empty. The
        // inherited getItemOffsets still reserves the gap under every row.
        for (i in 0 until childCount) {
            val child: View = parent.getChildAt(i)
            parent.getDecoratedBoundsWithMargins(child, bounds)
            val bottom = bounds.bottom + Math.round(child.getTranslationY())
            val top = bottom - divider.intrinsicHeight
            divider.setBounds(left, top, right, bottom)
            divider.draw(canvas)
        }
        canvas.restore()
    }
}
