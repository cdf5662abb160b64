/*
 * Receives the outcome of a ScreenShotTool capture. A failure is only logged. On success it plays
 * a crop animation, records a tracking event and sends the saved image's uri to the subtitle view
 * inside a SubtitleItem.
 */
package com.coloros.accessibilityassistant.subtitle.view

import android.net.Uri
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.track.TrackSimpleUtil
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ScreenShotTool

/**
 * Hands a finished screenshot over to the subtitle view.
 */
internal class ScreenshotCallback : ScreenShotTool.Callback2 {
    override fun onFailure() {
        AppLog.debug("SubTitleFluidView", "screenshot fail")
    }

    override fun onSaved(uri: Uri?, packageName: String?) {
        val cropScreenView = CropScreenView(AccessibilityApplication.getAppContext())
        cropScreenView.showAnimation()
        AppLog.debug("SubTitleFluidView", "screenshot success")
        TrackSimpleUtil.trackSimpleEvent("event_screenshot_click")
        // listOfNotNull drops a null uri, so the item then carries an empty list instead of a null
        // entry.
        SubtitleViewManager.instance.sendToSubtitleView(SubtitleItem(listOfNotNull(uri)))
    }
}
