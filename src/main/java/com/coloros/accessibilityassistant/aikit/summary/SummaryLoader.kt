/*
 * Unlike DataSourceRequest and FailureHandler, invoke here lacks operator, so callers must write
 * invoke() explicitly.
 */
package com.coloros.accessibilityassistant.aikit.summary

/**
 * 在协程中调用 [BaseSummaryKitViewModel.getTitleInfo] 并返回其结果。
 */
internal class SummaryLoader(private val viewModel: BaseSummaryKitViewModel) {

    suspend fun invoke() = viewModel.getTitleInfo()
}
