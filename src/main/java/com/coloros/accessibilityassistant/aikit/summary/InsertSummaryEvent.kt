/*
 * Sends the summary's title and content as an insert user event to the scene's panel listener.
 */
package com.coloros.accessibilityassistant.aikit.summary

import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.framework.render.entity.SummaryTitleInfo

internal suspend fun SummaryKitView.insertSummaryEvent() {
    val bundle = Bundle()
    val summaryTitle: SummaryTitleInfo? = viewModel?.getTitleInfo()
    // A missing title is still stored, as "# null".
    bundle.putString("title", "# ${summaryTitle?.title}")

    val content = viewModel?.getSummaryContent()
    bundle.putString("content", content)

    val panelEventListener = SummaryKitManager.getPanelEventListener(sceneName)
    // Skipped when the lookup returns null.
    panelEventListener?.onUserEvent(
        sceneName,
        "insert",
        bundle
    )
}
