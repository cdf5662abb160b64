/*
 * Restores views when a fade animator ends: the panel container is hidden and the theme layout is
 * shown.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.animation.Animator
import android.view.View

internal class AnimationEndListener(
    private val viewModel: SummaryKitView
) : Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {}
    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}
    override fun onAnimationEnd(animation: Animator) {
        viewModel.getPanelContainer()?.visibility = View.GONE
        // Alpha goes back to 1 so the container is not left transparent the next time it is shown.
        viewModel.getPanelContainer()?.alpha = 1f
        viewModel.getThemeLayout()?.visibility = View.VISIBLE
    }
}
