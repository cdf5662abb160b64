/*
 * A percent-width RecyclerView whose top fading-edge strength is always 0, so no fade is drawn at
 * its top; its constructors pass straight to the parent.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import com.garberex.appcompat.grid.COUIPercentWidthRecyclerView

/**
 * 去掉历史记录列表顶部阴影
 */
class HistoryRecyclerView : COUIPercentWidthRecyclerView {

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun getTopFadingEdgeStrength() = 0.0f

}
