package com.coloros.accessibilityassistant.aikit.summary

import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.framework.render.entity.SummaryTitleInfo

private suspend fun SummaryKitView.insertSummaryEvent() {
    val bundle = Bundle()
    val summaryTitle: SummaryTitleInfo? = viewModel?.getSummaryTitle()
    // A null title interpolates as the text "null", giving "# null".
    bundle.putString("title", "# ${summaryTitle?.title}")

    val content = viewModel?.content
    bundle.putString("content", content)

    val panelEventListener = SummaryKitManager.instance.getPanelEventListener(sceneName)
    // With no listener for this scene, the insert event is dropped.
    panelEventListener?.onUserEvent(
        sceneName,
        "insert",
        bundle
    )
}
