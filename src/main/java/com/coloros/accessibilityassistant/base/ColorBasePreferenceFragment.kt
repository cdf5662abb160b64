/*
 * Extends a preference fragment with a back-arrow toolbar that finishes the activity, a
 * status-bar-height strip, a title and list padding, all set up in onCreateView after the parent
 * builds the view. onPrepareLayout runs before any view lookup. A missing toolbar, app bar layout
 * or strip returns the view early and skips the later steps. The list padding is applied in a
 * posted runnable, so it runs after the app bar has been measured.
 */
package com.coloros.accessibilityassistant.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.DisplayUtils
import com.garberex.appcompat.darkmode.COUIDarkModeUtil
import com.garberex.appcompat.preference.COUIPreferenceFragment
import com.garberex.appcompat.toolbar.COUIToolbar
import com.google.android.material.appbar.AppBarLayout
import com.oplus.flexiblewindow.FlexibleWindowManager

open class ColorBasePreferenceFragment : COUIPreferenceFragment() {

    private var toolBar: Toolbar? = null
    private var mAppBarLayout: AppBarLayout? = null

    /**
     * Each read builds a new ImageView, as tall as DisplayUtils reports for the status bar and as
     * wide as its parent. It is null when the fragment has no activity.
     */
    private val statusBarView: View?
        get() {
            val context: Context? = activity
            if (context != null) {
                val statusBarHeight = DisplayUtils.getStatusBarHeight(context)
                val place = ImageView(context)
                place.background =
                    ContextCompat.getDrawable(
                        place.context, R.drawable.color_statusbar_bg
                    )
                place.scaleType = ImageView.ScaleType.FIT_XY
                place.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight
                )
                return place
            }
            return null
        }

    /**
     * Returning null makes onCreateView use the activity's title instead.
     */
    open val title: String?
        /**
         * 子类可覆写以提供标题；默认使用Activity的标题。
         *
         * @return 标题
         */
        get() = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        if (rootView == null) {
            AppLog.warn(TAG, "onCreateView: rootView is null.")
            return null
        }

        // Runs after the parent has created the view and before the toolbar is looked up, so a
        // subclass can change the layout first.
        onPrepareLayout()

        toolBar = rootView.findViewById(R.id.toolbar)
        // Returning here skips the night tint, nested scrolling, the status bar strip, the title
        // and the padding.
        if (toolBar == null) {
            AppLog.warn(TAG, "onCreateView: toolbar is null.")
            return rootView
        }

        toolBar?.apply {
            setNavigationIcon(com.support.appcompat.R.drawable.coui_back_arrow)
            setNavigationContentDescription(androidx.appcompat.R.string.abc_action_bar_up_description)
            setNavigationOnClickListener { v -> onBackClicked(v) }
        }

        // Tints only when the task bar is showing and night mode is on. The local vals use the
        // preference library's ids and shadow the fields, so the fields are left unchanged.
        context?.let { ctx ->
            if (BaseActivity.isTaskBarShowing(ctx) && COUIDarkModeUtil.isNightMode(ctx)) {
                val backgroundColor = ContextCompat.getColor(
                    ctx, R.color.bg_follow_suit_night_color
                )
                val toolBar: COUIToolbar? = rootView.findViewById<View>(
                    com.support.preference.R.id.toolbar
                ) as? COUIToolbar
                val mAppBarLayout = rootView.findViewById<View>(
                    com.support.preference.R.id.appbar_layout
                ) as? AppBarLayout
                toolBar?.setBackgroundColor(backgroundColor)
                mAppBarLayout?.setBackgroundColor(backgroundColor)

                AppLog.info(
                    TAG, "onCreateView: ${toolBar == null}, ${mAppBarLayout == null}"
                )
            }
        }
        ViewCompat.setNestedScrollingEnabled(listView, true)

        mAppBarLayout = rootView.findViewById(R.id.app_bar_layout)
        if (mAppBarLayout == null) {
            AppLog.warn(TAG, "onCreateView: AppBarLayout is null.")
            return rootView
        }

        // 添加statusbar并弹性处理
        val place = statusBarView
        // This is null only when statusBarView found no activity.
        if (place?.layoutParams == null) {
            AppLog.warn(TAG, "onCreateView: place view is null.")
            return rootView
        }

        // runCatching logs any exception from FlexibleWindowManager, and setup goes on. Index 0
        // places the strip above the toolbar, and it is added only when the configuration is not
        // suitable for a flexible activity.
        runCatching {
            if (!FlexibleWindowManager.isFlexibleActivitySuitable(resources.configuration)) {
                mAppBarLayout?.addView(place, 0, place.layoutParams)
            }
        }.onFailure { e ->
            AppLog.warn(TAG, "onCreateView: flexibleWindow failed: $e")
        }

        // 设置toolbar标题
        toolBar?.let { toolBar ->
            toolBar.setTitle(title ?: requireActivity().title.toString())
        }

        // Apply list bottom padding dynamically
        val bottomPadding =
            resources.getDimensionPixelSize(R.dimen.dp_30)

        // Posting defers the padding until after layout, so measuredHeight is real. For example,
        // an app bar measuring 300 px gives the list 300 px of top padding and dp_30 of bottom
        // padding.
        mAppBarLayout?.post {
            applyListPadding(bottomPadding)
        }

        return rootView
    }

    /**
     * For subclasses to access toolbar instance.
     *
     * @return toolbar instance
     */
    protected fun getToolbar(): Toolbar? {
        return toolBar
    }

    open fun onPrepareLayout() {
        // 预留
    }

    /**
     * 返回键点击事件
     *
     * @param v View
     */
    private fun onBackClicked(v: View) {
        // The clicked view is not used. Finishing the activity closes this page.
        activity?.finish()
    }

    /**
     * 动态调整列表的顶部和底部 padding
     */
    private fun applyListPadding(bottomPadding: Int) {
        // The posted runnable may run after the fragment is detached. This check stops it from
        // touching listView then.
        if (!isAdded) {
            return
        }
        // Toolbar + AppBarLayout
        val statusBarHeight = mAppBarLayout!!.measuredHeight
        // listView 顶部对齐 AppBarLayout 底部
        listView.setPadding(0, statusBarHeight, 0, bottomPadding)
        // 滚动到首条
        listView.scrollToPosition(0)
    }

    companion object {
        private const val TAG = "ColorBasePreferenceFragment"
    }
}
