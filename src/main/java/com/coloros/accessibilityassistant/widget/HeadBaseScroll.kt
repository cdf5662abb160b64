/*
 * A base CoordinatorLayout behavior for any View that, when inflated from XML, caches the
 * resources and context, a set of pixel offsets from dimension resources, two theme colors and a
 * Rebound spring. It overrides no behavior callbacks, so on its own it changes nothing about
 * layout or scrolling. Because the cached values are private, subclasses inherit only the default
 * Behavior callbacks.
 */
package com.coloros.accessibilityassistant.widget

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.view.View
import androidx.annotation.ColorInt
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.res.ResourcesCompat
import com.coloros.accessibilityassistant.common.R
import com.garberex.appcompat.contextutil.COUIContextUtil
import com.support.appcompat.R.attr
import com.support.appcompat.R.color
import com.facebook.rebound.Spring
import com.facebook.rebound.SpringSystem

/**
 * HeadBaseScroll
 *
 */
open class HeadBaseScroll : CoordinatorLayout.Behavior<View> {
    private val mResources: Resources
    private var mContext: Context
    private var mActive: Boolean
    /**
     * Initialized before the constructor body runs, which is why the constructor can create
     * mSpring from it.
     */
    private var mSpringSystem: SpringSystem = SpringSystem.create()
    private var mSpring: Spring

    /**
     * Two-element arrays, the shape that getLocationOnScreen and getLocationInWindow fill with x
     * and y.
     */
    private var mScrollLocation: IntArray
    private var mTempLocation: IntArray
    private var mCategoryTopPadding: Int
    private var mTitleAlphaRangeMinHeight: Int
    private var mLineAlphaRangeChangeOffset: Int
    private var mToolbarTitleStartChangeOffset: Int
    private var mTitleMarginTopChangeOffset: Int
    private var mCommonMargin: Int
    private var mStandardScrollHeight: Int
    @ColorInt
    private var mTransparentColor: Int

    @ColorInt
    private var mPrimaryNeutralColor: Int

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {

        mResources = context.resources
        mContext = context
        mActive = true
        mSpring = mSpringSystem.createSpring()
        mScrollLocation = IntArray(2)
        mTempLocation = IntArray(2)

        // getDimensionPixelOffset truncates the scaled dimension to an int.
        mCategoryTopPadding = mResources.getDimensionPixelOffset(R.dimen.category_top_padding)
        mTitleAlphaRangeMinHeight =
            mResources.getDimensionPixelOffset(R.dimen.title_alpha_rang_min_count_height)
        mLineAlphaRangeChangeOffset = mResources.getDimensionPixelOffset(
            R.dimen.line_alpha_range_change_offset)
        mToolbarTitleStartChangeOffset = mResources.getDimensionPixelOffset(R.dimen.toolbar_title_start_change_offset)
        mTitleMarginTopChangeOffset = mResources.getDimensionPixelOffset(R.dimen.title_margin_top_change_offset)
        mCommonMargin = mResources.getDimensionPixelOffset(R.dimen.common_margin)
        mStandardScrollHeight = mResources.getDimensionPixelOffset(R.dimen.standard_scroll_height)
        // Resolved against the context theme; the neutral color instead comes from a theme
        // attribute rather than a fixed resource.
        mTransparentColor = ResourcesCompat.getColor(
            mResources, color.coui_transparence, mContext.theme
        )
        mPrimaryNeutralColor = COUIContextUtil.getAttrColor(mContext, attr.couiColorPrimaryNeutral)
    }
}
