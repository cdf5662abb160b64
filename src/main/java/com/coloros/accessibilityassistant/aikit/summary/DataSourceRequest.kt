package com.coloros.accessibilityassistant.aikit.summary

import android.os.Bundle
import androidx.lifecycle.viewModelScope
import com.coloros.accessibilityassistant.aikit.common.resources.R
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import kotlinx.coroutines.launch

/**
 * 数据源请求处理器，负责从 SummaryKitManager 获取页面内容并写入 ViewModel，
 * 有文本时再发起摘要请求。
 */
internal class DataSourceRequest(
    private val bundle: Bundle,
    private val viewModel: SummaryViewModel
) {
    internal suspend operator fun invoke() {
        // A missing channel ends the request silently, while null content below at least shows the
        // wait tip.
        val channel = SummaryKitManager.getContentChannel() ?: return
        val pageText = channel.getContentFromAllChannel(bundle)
        if (pageText == null) {
            LogUtils.w("SummaryKitViewModel", "get data text is empty")
            // LiveData.value must be set on the main thread, and viewModelScope runs on the main
            // dispatcher, whereas this suspend function may run elsewhere.
            viewModel.viewModelScope.launch {
                viewModel.loadingTextLiveData.value = viewModel.appContext.getString(
                    R.string.text_wait_tip
                )
            }
            return
        }
        viewModel.supportTrace = pageText.isSupportTraceSrc
        // Null language, input type and content type become empty strings; title, package, link
        // and file fields keep their nulls.
        viewModel.language = pageText.inputLanguage ?: ""
        viewModel.inputFormat = pageText.oplusAppInputType ?: ""
        viewModel.contentType = pageText.oplusAppContentType ?: ""
        viewModel.sessionId = pageText.sessionId
        viewModel.dataEventEnabled = pageText.isNeedGeneratingData
        val title = pageText.sourceTitle
        val packageName = pageText.sourcePackage
        viewModel.title = title
        viewModel.sourcePackage = packageName
        viewModel.url = pageText.sourceLink
        viewModel.pageNum = pageText.pageNum
        viewModel.pdfType = pageText.pdfType
        viewModel.fileName = pageText.fileTitle
        viewModel.filePath = pageText.fileUri

        // Only lengths and presence are logged for the link, file title and file URI, not their
        // contents.
        LogUtils.info(
            "SummaryKitViewModel",
            "request data sourceLink:${viewModel.url?.length} dataSourceType=${viewModel.contentType} pdfType=${viewModel.pdfType} sourcePackage:${viewModel.sourcePackage} fileTitle=${viewModel.fileName?.length} docFileUri= ${viewModel.filePath != null}"
        )

        // 本地文件路径不作为来源链接
        if (viewModel.url?.startsWith("file://") == true) {
            LogUtils.d("SummaryKitViewModel", "sourceLink is file path")
            viewModel.url = null
        }

        // With no text, no summary is requested and no loading tip is shown; only the final id log
        // runs.
        pageText.getText()?.let { text ->
            LogUtils.d(
                "SummaryKitViewModel",
                "request data isUri:${text.isUri} text:${text.content.length}"
            )
            // FailureHandler later uses preProcessText as the key for checkHasDataCache and
            // removeSummaryInfo, so it is stored before the request starts.
            viewModel.preProcessText = text.content
            viewModel.loadOrRequestSummary(
                text.content,
                viewModel.inputFormat,
                viewModel.contentType,
                viewModel.pageNum,
                viewModel.pdfType
            )
        }
        LogUtils.info(
            "SummaryKitViewModel",
            "getDataSource: getRequestId= ${viewModel.getRequestIdText()} sessionId= ${viewModel.sessionId} getSessionId= ${viewModel.getSessionIdValue()}"
        )
    }
}
