/*
 * Replaces a view's outline with one whose top two corners are rounded and bottom corners square,
 * and clips the view's drawing to that shape.
 */
package com.coloros.accessibilityassistant.aikit.common.base

import android.graphics.Outline
import android.graphics.Path
import android.view.View
import android.view.ViewOutlineProvider

/**
 * 为 View 应用顶部两角为圆角的外轮廓
 * @param radius 圆角半径的尺寸资源 id
 */
fun View.applyRoundedOutline(radius: Int) {
    outlineProvider = object : ViewOutlineProvider() {
        private val path = Path()

        override fun getOutline(view: View, outline: Outline) {
            val width = view.width
            val height = view.height
            // Before layout the size is zero, so the outline is left empty rather than built from
            // a degenerate path.
            if (width == 0 || height == 0) return

            val radius = resources.getDimension(radius)

            path.apply {
                reset()
                // Each top corner is a quadratic curve using the corner point as control, e.g.
                // width 200 and radius 16 give a straight top edge from 16 to 184.
                moveTo(radius, 0f)
                lineTo(width - radius, 0f)
                quadTo(width.toFloat(), 0f, width.toFloat(), radius)
                lineTo(width.toFloat(), height.toFloat())
                lineTo(0f, height.toFloat())
                lineTo(0f, radius)
                quadTo(0f, 0f, radius, 0f)
                close()
            }
            outline.setConvexPath(path)
        }
    }
    clipToOutline = true
}
