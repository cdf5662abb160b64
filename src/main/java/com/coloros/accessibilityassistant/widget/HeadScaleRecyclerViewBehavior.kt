/*
 * A CoordinatorLayout behavior that links an app bar header to a RecyclerView and snaps the list
 * when scrolling stops. When a vertical nested scroll starts and the layout qualifies, it captures
 * the toolbar, divider and title from the header. It stores measured heights and derived offsets
 * in the base class state. It then hooks a scroll-change callback that drives onListScroll, plus a
 * RecyclerView listener that starts the shared spring when the list goes idle.
 * SpringUpdateListener then scrolls the list in steps toward the spring's end value.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.COUIRecyclerView
import androidx.recyclerview.widget.RecyclerView
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.FeatureUtils
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.facebook.rebound.SimpleSpringListener
import com.facebook.rebound.Spring

class HeadScaleRecyclerViewBehavior : HeadBaseScroll {

    constructor (context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    )

    /**
     * Declared before the init block, so it is already built when init registers it with the
     * spring.
     */
    private val springListener: SpringUpdateListener = SpringUpdateListener()

    /**
     * Remembered so that the next nested scroll start can detach it from the previous target
     * before the target is replaced.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    init {
        getSpring().addListener(springListener)
    }

    override fun onStartNestedScroll(
        parent: CoordinatorLayout,
        child: View,
        directTargetChild: View,
        target: View,
        axes: Int,
        type: Int
    ): Boolean {
        if (axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0) {
            // Goes on only when the app bar is at least as tall as the space the scrolling child
            // leaves. For example, a parent of 2000, a list of 1700 and a bar of 400 gives 300 ≤
            // 400, so it passes.
            if (parent.height - directTargetChild.height <= child.height) {
                // A positive base offset skips setup entirely.
                if (getBaseOffset() > 0) {
                    return false
                }
                val context = parent.context
                setContext(context)
                setAppBarLayout(child)
                setToolbar(getHeadView()?.findViewById<COUIToolbar>(R.id.toolbar))
                scrollListener?.let { (getScrollTarget() as? RecyclerView)?.removeOnScrollListener(it) }
                setScrollTarget(target)
                setDividerLine(getHeadView()?.findViewById(R.id.divider_line))
                setCollapsibleLayoutParams(getCollapsibleView()?.layoutParams as AppBarLayout.LayoutParams?)
                setTitleView(getHeadView()?.findViewById<TextView>(R.id.toolbar_title))
                val headDiffView: View? = getTitleView()
                if (headDiffView != null) {
                    setTitleInitialPaddingTop(headDiffView.paddingTop)
                    setTitleLayoutParams(headDiffView.layoutParams as LinearLayout.LayoutParams?)
                    if (getHeadView() != null && getCollapsibleView() != null) {
                        // A title hidden by a top margin equal to minus its height counts in the
                        // expanded height but not in the collapse distance. For example, with
                        // extra 20, head 300, collapsible 100 and title 60, a hidden title gives
                        // 380 and 200; otherwise the result is 320 and 140.
                        if (getTitleLayoutParams()?.topMargin == -headDiffView.height) {
                            setExpandedHeight(getExtraOffset() + getHeadView()!!.measuredHeight + headDiffView.height)
                            setCollapseDistance(getHeadView()!!.measuredHeight - getCollapsibleView()!!.height)
                        } else {
                            setExpandedHeight(getExtraOffset() + getHeadView()!!.measuredHeight)
                            setCollapseDistance((getHeadView()!!.measuredHeight - getCollapsibleView()!!.height) - headDiffView.height)
                        }
                    }
                    // For example, a title top of 100 and a height of 60 give a center of 130.
                    setTitleCenter(getTitleTop() + headDiffView.height / 2)
                    setTitlePaddingTop(headDiffView.paddingTop)
                    setTitleHeight(headDiffView.measuredHeight)
                    setTitleInitialHeight(headDiffView.measuredHeight)
                }
                setStartOffset(getBaseOffset())
                // For example, a base offset of 0 and a change distance of 200 give a middle
                // offset of -100.
                setMiddleOffset(getBaseOffset() - getChangeDistance() / 2)
                // Each threshold sits below the base offset by a dimension resource amount.
                setToolbarTitleChangeOffset(getBaseOffset() - getResources().getDimensionPixelOffset(R.dimen.toolbar_title_start_change_offset))
                setTitleMarginChangeOffset(getBaseOffset() - getResources().getDimensionPixelOffset(R.dimen.title_margin_top_change_offset))
                setToolbarRange(getExpandedTop() - getCollapsedTop())
                setLineWidthRangeOffset(getBaseOffset() - getResources().getDimensionPixelOffset(R.dimen.line_width_range_count_height))
                getScrollTarget()?.setOnScrollChangeListener(::handleScrollChange)
                scrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, state: Int) {
                        when (state) {
                            RecyclerView.SCROLL_STATE_IDLE -> {
                                // Fills the shared location array in place; index 1 holds the
                                // screen y.
                                getCollapsibleView()?.getLocationOnScreen(getHeaderLocation())
                                // With fewer than two children there is no item at index 1 to
                                // measure, so no snap happens.
                                if ((getScrollTarget() as ViewGroup).childCount < 2) return
                                (getScrollTarget() as ViewGroup).getChildAt(1).getLocationOnScreen(getListChildLocation())
                                // In snap mode, the second child's y is measured against the
                                // midpoint of the collapsed bar. For example, with a collapsed top
                                // of 100 and a height of 80 the midpoint is 140. A y of 250 with
                                // an upper bound of 300 falls in [140, 300), so the spring ends at
                                // -50.
                                if (FeatureUtils.isSnapToListItem()) {
                                    if (getListChildLocation()[1] < getSnapUpperBound() && getListChildLocation()[1] >= (getCollapsedTop() + getCollapsedHeight() / 2)) {
                                        // Resetting both to 0 makes the update listener scroll by
                                        // deltas counted from zero up to the end value.
                                        setLastSpringValue(0)
                                        getSpring().setCurrentValue(0.0)
                                        getSpring().setEndValue((getListChildLocation()[1] - getSnapUpperBound()).toDouble())
                                    } else if (getListChildLocation()[1] > getSnapLowerBound() && getListChildLocation()[1] < (getCollapsedTop() + getCollapsedHeight() / 2)
                                    ) {
                                        setLastSpringValue(0)
                                        getSpring().setCurrentValue(0.0)
                                        getSpring().setEndValue((getListChildLocation()[1] - getSnapLowerBound()).toDouble())
                                    }
                                } else {
                                    // Outside snap mode, the header's y picks the branch, but the
                                    // spring distance still comes from the second child's y.
                                    if (isScrollEnabled()) {
                                        if (getHeaderLocation()[1] < getTitleTop() + (getTitleView()?.height ?: 0) && getHeaderLocation()[1] >= getHeaderSnapThreshold())
                                            {
                                                setLastSpringValue(0)
                                                getSpring().setCurrentValue(0.0)
                                                getSpring().setEndValue((getListChildLocation()[1] - getSnapUpperBound()).toDouble())
                                        }
                                        else if (getListChildLocation()[1] > getSnapLowerBound() && getHeaderLocation()[1] < getHeaderSnapThreshold() && getHeaderLocation()[1] >= getTitleTop())
                                            {
                                                // Chosen when the header sits between the title top
                                                // and the snap threshold, and the second child is
                                                // below the lower bound.
                                                setLastSpringValue(0)
                                                getSpring().setCurrentValue(0.0)
                                                getSpring().setEndValue((getListChildLocation()[1] - getSnapLowerBound()).toDouble())
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Only the idle state is handled; scroll deltas are ignored here.
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    }

                }.also { (getScrollTarget() as COUIRecyclerView).addOnScrollListener(it) }
            }
        }
        // Every path returns false.
        return false
    }

    private fun handleScrollChange(
        v: View,
        scrollX: Int,
        scrollY: Int,
        oldScrollX: Int,
        oldScrollY: Int
    ) {
        // Scroll changes reach onListScroll only while scrolling is enabled.
        if (isScrollEnabled()) {
            onListScroll()
        }
    }

    private inner class SpringUpdateListener : SimpleSpringListener() {
        override fun onSpringUpdate(spring: Spring) {
            // Scrolls by the change in the current value since the last update. Once the recorded
            // value equals the end value truncated, no scroll happens and the spring is set at rest.
            if (getLastSpringValue() != getSpring().endValue.toInt() ) {
                (getScrollTarget() as COUIRecyclerView).scrollBy(
                    0,
                    (spring.currentValue - getLastSpringValue()).toInt()
                )
            } else {
                getSpring().setAtRest()
            }
            // The value is stored truncated to Int, so each step drops its fraction. For example,
            // a current value of 12.7 after 10 scrolls by 2 and records 12.
            setLastSpringValue(getSpring().currentValue.toInt())
        }
    }
}
