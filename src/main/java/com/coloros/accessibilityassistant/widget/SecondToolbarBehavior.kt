/*
 * Fades in the app bar's divider_line and widens it as the scrolling list's first visible child
 * moves up the screen. On a vertical nested scroll start, onStartNestedScroll caches the app bar
 * size, divider and scroll target once, derives the thresholds, and hooks the target's
 * scroll-change listener. Each scroll event, or an AbsListView onScroll, then runs onListScroll,
 * which reads the on-screen Y and sets the divider's alpha and width. The behavior never accepts
 * the nested scroll itself.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.ViewCompat
import com.coloros.accessibilityassistant.common.R
import com.google.android.material.appbar.AppBarLayout

/**
 * 列表滑动，显示和隐藏二级工具栏行为的实现
 *
 */
class SecondToolbarBehavior : CoordinatorLayout.Behavior<AppBarLayout>,
    AbsListView.OnScrollListener {

    constructor() : super()
    /**
     * Only this XML constructor calls init; the no-arg one leaves resources null and the dp-based
     * fields at 0.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context)
    }

    private var dividerLine: View? = null//二级工具栏的分割线
    private var scrollTarget: View? = null
    private var currentScrollView: View? = null
    private var screenY = 0

    private var offset = 0
    private var lastOffset = 0
    private val screenLocation = IntArray(2)
    private var appBarWidth = 0

    private var dividerLayoutParams: ViewGroup.LayoutParams? = null
    private var maxWidthDelta = 0

    private var appBarHeight = 0
    private var minScrollY = 0
    private var dividerMargin = 0
    private var fadeStartY = 0
    private var fadeEndY = 0
    private var maxTranslation = 0
    private var dividerAlpha = 0F

    private var progress = 0F
    private var resources: Resources? = null
    private var dividerWidth = 0

    override fun onStartNestedScroll(coordinatorLayout: CoordinatorLayout, child: AppBarLayout, directTargetChild: View, target: View, axes: Int, type: Int): Boolean {
        // Skipped when the space the list leaves in the coordinator exceeds the app bar height;
        // for example, coordinator 1000, list 700 and app bar 200 give 300 > 200.
        if (axes and ViewCompat.SCROLL_AXIS_VERTICAL != 0) {
            //当前列表过短时不用做滑动标题的渐进显示
            val scrollDelta =
                coordinatorLayout.height - directTargetChild.height
            val childHeight = child.height
            if (scrollDelta > childHeight) {
                return false
            }
            // Setup runs once. appBarHeight is reset to 0 when the divider is missing, so the next
            // scroll start tries again.
            if (appBarHeight <= 0) {
                appBarHeight = child.measuredHeight
                scrollTarget = target

                dividerLine = child.findViewById(R.id.divider_line)
                if (dividerLine == null) {
                    appBarHeight = 0
                    return false
                }
                dividerWidth = dividerLine!!.width
                dividerLayoutParams = dividerLine!!.layoutParams

                appBarWidth = child.measuredWidth
                // minScrollY and fadeEndY both subtract dp_10 from the app bar height, so they are
                // equal; the width change runs over the maxTranslation pixels above that point.
                minScrollY = appBarHeight - dividerMargin
                fadeEndY = appBarHeight - resources!!.getDimensionPixelOffset(R.dimen.dp_10)
                fadeStartY = fadeEndY - maxTranslation
            }
            // Set on every vertical scroll start, replacing the target's previous scroll-change
            // listener; returning false leaves the scroll itself to others.
            target.setOnScrollChangeListener { _, _, _, _, _ ->
                onListScroll() }
        }

        return false
    }

    private fun init(context: Context) {
        resources = context.resources
        resources?.run {
            maxWidthDelta = getDimensionPixelOffset(R.dimen.dp_24) * 2
            dividerMargin = getDimensionPixelOffset(R.dimen.dp_10)
            maxTranslation = getDimensionPixelOffset(R.dimen.dp_25)
        }
    }

    /**
     * Needs onStartNestedScroll to have cached scrollTarget and the divider, since the !! reads
     * throw otherwise. The target's first visible child is the reference, or the target itself
     * when there is none.
     */
    private fun onListScroll() {
        currentScrollView = null
        if (scrollTarget is ViewGroup) {
            val layoutGroup = scrollTarget as ViewGroup
            if (layoutGroup.childCount > 0) {
                for (i in 0 until layoutGroup.childCount) {
                    if (layoutGroup.getChildAt(i).visibility == View.VISIBLE) {
                        currentScrollView = layoutGroup.getChildAt(i)
                        break
                    }
                }
            }
        }
        if (currentScrollView == null) {
            currentScrollView = scrollTarget
        }
        currentScrollView!!.getLocationOnScreen(screenLocation)
        screenY = screenLocation[1]
        offset = 0

        // Alpha offset: dividerMargin above minScrollY, 0 below appBarHeight, otherwise
        // appBarHeight - screenY, so it stays in 0..dividerMargin.
        offset = when {
            screenY < minScrollY -> {
                //大于偏移量，直接显示
                dividerMargin
            }
            screenY > appBarHeight -> {
                0
            }
            else -> {
                appBarHeight - screenY
            }
        }

        lastOffset = offset
        if (dividerAlpha <= 1) {
            // With appBarHeight 200 and dividerMargin 30, screenY 185 gives offset 15 and alpha
            // 0.5.
            dividerAlpha = Math.abs(offset).toFloat() / dividerMargin
            dividerLine!!.alpha = dividerAlpha
        }
        // Width offset follows the same pattern between fadeStartY and fadeEndY and is capped at
        // maxTranslation.
        offset = when {
            screenY < fadeStartY -> {
                maxTranslation
            }
            screenY > fadeEndY -> {
                0
            }
            else -> {
                fadeEndY - screenY
            }
        }
        //变换分割线宽度
        lastOffset = offset
        progress = Math.abs(offset).toFloat() / maxTranslation

        // For example, fadeEndY 170, maxTranslation 75 and screenY 120 give offset 50 and progress
        // about 0.67, so the width grows by two-thirds of maxWidthDelta.
        val newWidth = dividerWidth + maxWidthDelta * progress
        dividerLayoutParams!!.width = newWidth.toInt()

        // Reassigning the params makes the view request a new layout, which changing the width
        // field alone does not.
        dividerLine!!.layoutParams = dividerLayoutParams
    }

    override fun onScrollStateChanged(absListView: AbsListView, scrollState: Int) {
    }


    /**
     * Runs the same update when this object is registered as an AbsListView scroll listener.
     */
    override fun onScroll(absListView: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
        onListScroll()

    }
}
