/*
 * Sends a markdown cache to the render manager as a SET_MARKDOWN_CACHE instruction. Nothing is
 * sent when the cache or the render manager is null.
 */
package com.coloros.accessibilityassistant.aikit.summary

import com.coloros.accessibilityassistant.aikit.framework.render.entity.MarkDownCache
import webbridge.NativeCommand

internal suspend fun MarkdownCacheCoroutine(
    jsonobject: MarkDownCache?,
    viewModel: SummaryKitView
) {
    jsonobject?.let {
        viewModel.getRenderManager()?.executeInstruction(
            NativeCommand.SET_MARKDOWN_CACHE.value,
            it
        )
    }
}
