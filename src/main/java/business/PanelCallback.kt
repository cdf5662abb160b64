package business

import android.os.Bundle

/**
 * What a summary panel asks of the summary behind it (call, global or retry summary): its data,
 * start, retry and stop, and the panel's own lifecycle.
 */
interface PanelCallback {
    fun onInitPanel()
    fun getSummaryBean(): Any?
    fun getFallbackTitle(): String?
    fun isOfflineModel(): Boolean
    fun setCallback(listener: Any?)
    fun summarize(content: String, shareLinkListener: Any)
    fun hasCacheData(themeCode: Long?, themeType: Int?): Boolean
    fun updateLikeStatus(data: Bundle?)
    fun resetSummary()
    fun retry(extra: Bundle?)
    fun stopSummary(extra: Bundle?)
    fun saveNote(): Any?
    fun onContentRisk()
    fun onThemeNotSupported()
    fun onPanelStop(isOnStop: Boolean, hasSummary: Boolean, isComplete: Boolean, errorCode: Int)
    fun onDestroyPanel(isFinished: Boolean, isExitWithoutSave: Boolean, isGenerating: Boolean)
}
