/*
 * Resizes a title view and sets a stop view's top margin once both the icon view and the title
 * view have finished a non-empty layout. watchLayout attaches a one-shot listener to each view.
 * The icon's listener sets laidOut, and the title's listener sets sized and records the title's
 * size. Each then posts adjustLayout, which does nothing until both flags are true, so the later
 * of the two calls does the work. watchChildLayout adds one more one-shot listener that calls
 * adjustLayout again on the icon's next bounds change.
 */
package com.coloros.accessibilityassistant.widget

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import kotlin.math.roundToInt

class LayoutAdjuster(
    private val minWidth: Int,
    private val minHeight: Int,
    private val activity: Activity
) {

    /**
     * Set together with width and height by LayoutPostListener; adjustLayout needs both this flag
     * and laidOut.
     */
    private var sized = false
    private var laidOut = false

    /**
     * Baseline title size from its first non-empty layout. adjustLayout never writes it, so
     * repeated calls do not compound the 0.6 factor.
     */
    private var width = 0
    private var height = 0


    // minWidth and minHeight are already in pixels (HistoryActivity passes dimension pixel offsets).
    private fun isTooSmall(view: View?): Boolean {
        // A null view counts as 0 by 0, so it is too small whenever either minimum is positive.
        return (view?.width ?: 0) < minWidth || (view?.height ?: 0) < minHeight
    }

    fun adjustLayout(iconView: View?, stopView: View?, titleView: View?) {
        if (!(sized && laidOut)) return

        // Shrinks the title view when the icon view is below the minimum size
        val isTooSmallView = isTooSmall(iconView)
        var titleHeight = titleView?.height ?: 0
        val stopHeight = stopView?.height ?: 0

        titleView?.let { view ->
            val params = view.layoutParams as? RelativeLayout.LayoutParams
            if (params != null) {
                // Example: a baseline of 300 by 100 becomes 180 by 60 when the icon is too small.
                params.width = if (isTooSmallView) (width * 0.6f).roundToInt() else width

                params.height = if (isTooSmallView) (height * 0.6f).roundToInt() else height
                // titleHeight becomes the current height minus the height just set, so the margin
                // below depends on how much the title shrank.
                titleHeight -= params.height
            }

            view.layoutParams = params
        }
        val iconViewHeight = iconView?.height?: 0
        // Half the stop-title difference uses integer division. Example: icon 100, stop 41 and
        // titleHeight 32 give 45.0 - 9/2 = 41.0. Results below zero become 0.
        val margeTarget = iconViewHeight * 0.45 - (stopHeight - titleHeight) / 2

        val betterMargin = if (margeTarget < 0) 0.0 else margeTarget


        stopView?.layoutParams?.let {
            if (it is ViewGroup.MarginLayoutParams) {
                it.topMargin = betterMargin.roundToInt()

                stopView.layoutParams = it
            }
        }

    }
    /**
     * One-shot title listener: on its first bounds change with non-zero width and height it
     * unregisters itself, stores the title's size in the adjuster and posts adjustLayout, so the
     * adjustment runs after the current layout pass.
     */
    class LayoutPostListener(
        private val titleView: View,
        private val adjuster: LayoutAdjuster,
        private val iconView: View?,
        private val stopView: View?
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            if (left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop) {
                if (right - left == 0 || top - bottom == 0) return
                titleView.removeOnLayoutChangeListener(this)
                adjuster.apply {
                    sized = true
                    width = titleView.width
                    height = titleView.height
                }

                titleView.post {
                    relayoutLater(adjuster, iconView, stopView, titleView)

                }
            }
        }

        private fun relayoutLater(
            adjuster: LayoutAdjuster,
            iconView: View?,
            stopView: View?,
            titleView: View?
        ) {
            adjuster.adjustLayout(iconView, stopView, titleView)
        }
    }

    /**
     * Unlike the other listeners, it does not skip zero-size layouts, and it calls adjustLayout at
     * once rather than posting it.
     */
    class LayoutReapplyListener(
        private val iconView: View,
        private val adjuster: LayoutAdjuster,
        private val stopView: View?,
        private val titleView: View?
    ) : View.OnLayoutChangeListener {
        override fun onLayoutChange(
            view: View?,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
            oldLeft: Int,
            oldTop: Int,
            oldRight: Int,
            oldBottom: Int
        ) {
            if (left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop) {
                iconView.removeOnLayoutChangeListener(this)
                adjuster.adjustLayout(iconView, stopView, titleView)
            }
        }
    }

    fun watchLayout(iconView: View?, stopView: View?, titleView: View?) {
        iconView?.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                view: View?,
                left: Int,
                top: Int,
                right: Int,
                bottom: Int,
                oldLeft: Int,
                oldTop: Int,
                oldRight: Int,
                oldBottom: Int
            ) {
                if (left != oldLeft || right != oldRight || bottom != oldBottom || top != oldTop) {
                    if (right - left == 0 || top - bottom == 0) return
                    // Set before posting so that the posted adjustLayout sees it.
                    laidOut = true
                    iconView.removeOnLayoutChangeListener(this)
                    iconView.post {
                        adjustLayout(iconView, stopView, titleView)
                    }

                }
            }
        })

        titleView?.addOnLayoutChangeListener(
            LayoutPostListener(titleView, this, iconView, stopView)
        )
    }

    fun watchChildLayout(iconView: View?, stopView: View?, titleView: View?) {
        iconView?.addOnLayoutChangeListener(
            LayoutReapplyListener(iconView, this, stopView, titleView)
        )
    }

    companion object {

    }
}
