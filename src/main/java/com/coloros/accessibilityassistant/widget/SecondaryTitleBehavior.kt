/*
 * Fades in and then widens a divider line in an AppBarLayout as the content below it scrolls up.
 * The first nested scroll start finds the toolbar and divider, computes a header offset once from
 * the app bar's measured height, and installs a scroll-change listener on the scrolling target. On
 * each scroll, the window y of the container's first visible child is subtracted from that offset.
 * The result drives two clamped progress values: one sets the divider's alpha and the other
 * shrinks its side margins.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout

class SecondaryTitleBehavior(private val context: Context, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<AppBarLayout>(context, attrs), AbsListView.OnScrollListener {
    private val resource = context.resources
    private val commonMargin = context.resources.getDimensionPixelOffset(R.dimen.common_margin)
    /**
     * These two pixel spans are the animation phases: the first alphaChangeOffset pixels of scroll
     * fade the divider in, and the next countHeightRange pixels widen it.
     */
    private val countHeightRange = resource.getDimensionPixelOffset(R.dimen.line_width_range_count_height)
    private val alphaChangeOffset = resource.getDimensionPixelOffset(R.dimen.line_alpha_range_change_offset)
    private val dividerHeight = resource.getDimensionPixelSize(R.dimen.divider_height)
    /**
     * This is the window y at which the first visible row sits just below the header. It stays 0
     * until attachToTarget first finds the toolbar.
     */
    private var headerOffset = 0

    private var scrollContainer: ViewGroup? = null
    private var visibleChild: View? = null
    private var dividerLine: View? = null
    private var dividerParams: AppBarLayout.LayoutParams? = null
    private var toolbar: COUIToolbar? = null

    /**
     * Reused buffer for getLocationInWindow; index 1 holds the y coordinate.
     */
    private val locationInWindow = IntArray(2)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout,
        child: AppBarLayout,
        directTargetChild: View,
        target: View,
        nestedScrollAxes: Int,
        type: Int
    ): Boolean {
        // Returning false declines the nested scroll, so the app bar is never moved by this
        // behavior; the call only hooks the scrolling target.
        attachToTarget(child, target)
        return false
    }

    private fun calcAlphaProgress(currentOffset: Float): Float {
        // The result is clamped to 0..1. For example, with alphaChangeOffset 20, an offset of 10
        // gives 0.5 and an offset of -5 gives 0.
        val alphaProgress = currentOffset / alphaChangeOffset
        return if (alphaProgress > 1) 1f else if (alphaProgress < 0) 0f else alphaProgress
    }

    private fun calcWidthProgress(currentOffset: Float): Float {
        // Widening only starts after the fade span ends. With alphaChangeOffset 20 and
        // countHeightRange 40, an offset of 40 gives (40-20)/40 = 0.5.
        val widthProgress = (currentOffset - alphaChangeOffset) / countHeightRange
        return if (widthProgress > 1) 1f else if (widthProgress < 0) 0f else widthProgress
    }

    private fun updateDividerPosition(currentOffset: Float) {
        val alphaProgress = calcAlphaProgress(currentOffset)
        val widthProgress = calcWidthProgress(currentOffset)
        dividerLine?.run {
            // Both side margins shrink from commonMargin toward 0 while top and bottom are kept.
            // With commonMargin 24 and width progress 0.5, each side gets 12.
            dividerParams?.setMargins(
                (commonMargin * (1f - widthProgress)).toInt(), dividerParams?.topMargin ?: 0,
                (commonMargin * (1f - widthProgress)).toInt(), dividerParams?.bottomMargin ?: 0
            )
            layoutParams = dividerParams
            alpha = alphaProgress
        }
    }

    private fun onListScroll() {
        // Get the first visible row in the list
        visibleChild = if ((scrollContainer?.childCount ?: 0) > 0) {
            var num: View? = null
            for (i in 0 until (scrollContainer?.childCount ?: 0)) {
                if (scrollContainer?.getChildAt(i)?.visibility == View.VISIBLE) {
                    num = scrollContainer?.getChildAt(i)
                    break
                }
            }
            num
        } else {
            null
        } ?: scrollContainer
        visibleChild?.getLocationInWindow(locationInWindow)
        // Scrolling content up lowers its window y, so the offset grows. With headerOffset 300 and
        // y 280, the divider gets offset 20.
        updateDividerPosition((headerOffset - locationInWindow[1]).toFloat())
    }

    fun attachToTarget(appbarLayout: AppBarLayout, target: View) {
        scrollContainer = target as? ViewGroup
        // The lookups and the listener install happen only while toolbar is still null. Later
        // calls just update scrollContainer.
        if (toolbar == null) {
            toolbar = appbarLayout.findViewById(R.id.toolbar)
            dividerLine = appbarLayout.findViewById(R.id.divider_line)
            dividerParams = dividerLine?.layoutParams as? AppBarLayout.LayoutParams
            //Get header height, taking into account the divider view
            headerOffset = appbarLayout.measuredHeight - dividerHeight +
                    context.resources.getDimensionPixelOffset(R.dimen.category_top_padding)

            target.setOnScrollChangeListener { _, _, _, _, _ -> onListScroll() }
        }
    }

    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        onListScroll()
    }

    /**
     * Scroll state changes are ignored; only position changes in onScroll matter.
     */
    override fun onScrollStateChanged(absListView: AbsListView, i: Int) = Unit
}
