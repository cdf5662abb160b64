/*
 * Launches the split subtitle activity in split-screen at the active subtitle position. If the
 * launch fails, it shows a "page does not support split mode" hint. If it succeeds, it posts a
 * delayed main-thread task that unlocks the subtitle manager and asks the service to clear its
 * view later.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.content.Intent
import multiwindow.MultiWindowUtils
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ScreenUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.accessibilityassistant.utils.ViewAnimUtils

/**
 * Moves the subtitle into split-screen mode, or shows a hint when the page does not support it.
 */
internal class SplitScreenAction(private val view: SubTitleFluidView) : () -> Unit {
    override fun invoke() {
        val intent = Intent().apply { setClassName("com.coloros.accessibilityassistant", "com.coloros.accessibilityassistant.subtitle.SubtitleSplitActivity") }
        val launched = MultiWindowUtils.launchInSplitScreen(view.context.applicationContext, intent, ScreenUtils.getActiveSplitSubtitlePos())
        AppLog.debug("SubTitleFluidView", "splitScreenFromSomeDirection:$launched")
        if (!launched) {
            ViewAnimUtils.showMessageByIdWithDuration(R.string.page_not_support_split_mode, R.drawable.global_logo)
        } else {
            // Restoring is posted to the main thread with a delay rather than run at once.
            ThreadUtils.postToMainDelayed { restoreAfterSplit() }
        }
        // The split button becomes clickable again whether or not the launch worked, and the
        // switch to split mode is reported in both cases.
        view.mEnterSplitBtn.isClickable = true
        SubtitleReporter.reportFloatModeToSplitMode()
    }

    private fun restoreAfterSplit() {
        SubtitleViewManager.instance.isLocked = false
        GlobalSubtitleServiceProxy.instance.clearViewDelayed()
    }
}
