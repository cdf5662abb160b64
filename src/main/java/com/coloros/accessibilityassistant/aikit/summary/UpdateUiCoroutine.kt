/*
 * Drives the summary panel through its loading states. Status 0 hides the controls and theme views
 * and plays a looping loading animation. Status 1 locks the theme and summary controls and fades
 * the panel out over 300 ms, and AnimationEndListener swaps in the theme layout when the fade
 * ends. Status 3 re-enables the controls and shows the result. It does this at once, or after a
 * 317 ms delay when the model reports it is not finished. Keep-screen-on is set in status 0 and
 * cleared in status 3.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.animation.ValueAnimator
import android.view.View
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.garberex.appcompat.animation.COUIEaseInterpolator
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Only statuses 0, 1 and 3 change the UI. Any other value is logged. Failures other than
 * cancellation are logged and not rethrown.
 */
internal suspend fun UpdateUiCoroutine(status: Int, viewModel: SummaryKitView) {
    try {
        when (status) {
            0 -> {
                viewModel.binding.topControlBar.visibility = View.GONE
                viewModel.binding.primaryOperationBar.visibility = View.GONE

                viewModel.getPanelContainer()?.visibility = View.VISIBLE
                // Clears any earlier summary text before loading starts.
                viewModel.setSummaryText("")
                
                viewModel.getThemeLayout()?.visibility = View.GONE
                viewModel.getThemeBar().visibility = View.GONE

                // Dark mode picks the loading asset name, and that animation is then played in a
                // loop.
                val animationName = if (viewModel.isDarkModeEnabled()) {
                    "3_dot_load_dark.json"
                } else {
                    "3_dot_load_light.json"
                }
                viewModel.getLoadingView()?.apply {
                    setAnimation(animationName)
                    loop(true)
                    playAnimation()
                }
                // The screen stays on during loading until status 3 turns it off.
                viewModel.setKeepScreenOn(true)
                viewModel.viewModel?.updateH5Status(0)
            }

            1 -> {
                viewModel.binding.primaryOperationBar.visibility = View.GONE
                viewModel.binding.topControlBar.visibility = View.VISIBLE
                
                viewModel.binding.loadingText.visibility = View.VISIBLE
                // Dimmed to 0.5. Status 3 sets it back to 1 only for a non-null model that is not
                // processing.
                viewModel.binding.startOrStopIcon.alpha = 0.5f

                // Clicks and enabled state are turned off on the theme layout and on both summary
                // buttons, so theme and summary type cannot be changed in this phase. Status 3
                // turns each of them back on.
                viewModel.getThemeLayout()?.let {
                    it.setClickable(false)
                }
                viewModel.getThemeLayout()?.let {
                    it.isEnabled = false
                }
                viewModel.binding.run {
                    simpleSummaryButton.isEnabled = false
                    simpleSummaryButton.isClickable = false
                    detailSummaryButton.isEnabled = false
                    detailSummaryButton.isClickable = false
                }

                // The loading animation is paused before the fade, not cancelled.
                viewModel.getLoadingView()?.pauseAnimation()

                // Fade the loading panel out; the listener hides it and reveals the theme layout
                val animator = ValueAnimator.ofFloat(1f, 0f)
                animator.duration = 300L
                animator.interpolator = COUIEaseInterpolator()
                // Each frame copies the animated value, which runs from 1 to 0 over 300 ms along
                // the ease curve, into the container's alpha.
                animator.addUpdateListener { valueAnimator ->
                    viewModel.getPanelContainer()?.alpha = valueAnimator.animatedValue as Float
                }
                animator.addListener(AnimationEndListener(viewModel))
                animator.start()
                // The running animator is stored in animatorDelegate so that it can still be
                // reached after this function returns.
                viewModel.animatorDelegate = animator
            }

            3 -> {
                val model = viewModel.viewModel
                LogUtils.i("SummaryKitView", "contentType = ${model?.getContentType()}")
                viewModel.binding.run {
                    // Only a content type of exactly "doc" gives true. A null model gives false.
                    val isDocType = model?.getContentType() == "doc"
                    primaryOperationBar.updateButtonLayout(isDocType)
                    if (model != null && !model.isProcessing()) {
                        startOrStopIcon.setAlpha(1f)
                    } else {
                        startOrStopIcon.setAlpha(0.5f)
                    }
                }

                viewModel.getThemeLayout()?.let {
                    it.isEnabled = true
                }

                viewModel.binding.run {
                    simpleSummaryButton.isEnabled = true
                    detailSummaryButton.isEnabled = true
                }
                viewModel.getThemeLayout()?.let {
                    it.setClickable(true)
                }
                viewModel.binding.run {
                    simpleSummaryButton.isClickable = true
                    detailSummaryButton.isClickable = true
                }

                // Status 3 hides the loading panel directly, without the fade used in status 1.
                viewModel.getLoadingView()?.pauseAnimation()
                viewModel.getPanelContainer()?.visibility = View.GONE
                
                viewModel.getThemeLayout()?.visibility = View.VISIBLE
                
                // A null model counts as finished, so the bars switch at once.
                val isalreadyanimating = viewModel.viewModel?.let { !it.isFinished() } ?: false

                if (!isalreadyanimating) {
                    viewModel.binding.topControlBar.visibility = View.GONE
                    viewModel.binding.primaryOperationBar.visibility = View.VISIBLE
                } else {
                    if (viewModel.binding.topControlBar.visibility != View.GONE) {
                        viewModel.animateButtonAlphaDelegate(false)
                    }
                    // The delay suspends; the panel fade and the keep-screen-on reset still run
                    // if it is cancelled.
                    try {
                        delay(317)
                    } finally {
                        if (viewModel.binding.primaryOperationBar.visibility != View.VISIBLE) {
                            viewModel.animatePanelAlphaDelegate(true)
                        }
                        viewModel.setKeepScreenOn(false)
                    }
                }

                // On the delayed path this runs after the finally block, so the flag is cleared
                // twice. If the delay is cancelled, only the call in finally runs.
                viewModel.setKeepScreenOn(false)
            }

            else -> {
                LogUtils.w("SummaryKitView", "updateUI unknown status: $status")
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation reaches the caller and is not logged by the catch below.
        throw e
    } catch (e: Throwable) {
        LogUtils.w(
            "SummaryKitView",
            "updateUI status = $status, error: $e"
        )
    }
}
