/*
 * Pads each grid cell so that outer columns get edgeSpacing on their outer side and inner sides
 * get half of spacing. The sides are mirrored under right-to-left layout, and every row except the
 * last gets spacing below it.
 */
package com.coloros.accessibilityassistant.aikit.summary.views

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid 布局间距装饰类
 */
class GridSpacingItemDecoration(private val spanCount: Int, private val edgeSpacing: Int, private val spacing: Int) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view with no adapter position keeps the offsets it was given.
        if (position < 0) return

        val column = position % spanCount
        val adapter = parent.adapter
        val itemCount = adapter?.itemCount ?: 0
        val isRtl = ViewCompat.getLayoutDirection(parent) == ViewCompat.LAYOUT_DIRECTION_RTL

        // 左右间距：边缘为 edgeSpacing，内部普通为 spacing / 2
        val left = if (column == 0) edgeSpacing else spacing / 2
        // With spanCount 2, edge 16 and spacing 8, column 0 gets 16 left and 4 right and column 1
        // gets the reverse, so neighbouring cells sit 8 apart.
        val right = if (column == spanCount - 1) edgeSpacing else spacing / 2

        if (isRtl) {
            outRect.right = left
            outRect.left = right
        } else {
            outRect.left = left
            outRect.right = right
        }

        // 不是最后一行
        if (!isLastRow(position, itemCount, spanCount)) {
            outRect.bottom = spacing
        }
    }

    // 最后 spanCount 个条目视为最后一行
    private fun isLastRow(position: Int, itemCount: Int, spanCount: Int): Boolean {
        // With itemCount 6 and spanCount 2, positions 4 and 5 give 1 and 0, both below 2, so
        // neither gets a bottom gap.
        return itemCount - position - 1 < spanCount
    }
}
