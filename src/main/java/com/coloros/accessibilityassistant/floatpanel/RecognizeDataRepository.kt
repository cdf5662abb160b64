/*
 * Process-wide in-memory list of recognition sessions, shared through a lazily created singleton.
 * saveRecognizeData replaces the contents, and getRecognizeData hands out the list or null when it
 * is empty. FloatViewManager's resetState empties it on each fresh open.
 */
package com.coloros.accessibilityassistant.floatpanel

import com.coloros.accessibilityassistant.floatpanel.widget.TranslationSession
import com.coloros.accessibilityassistant.utils.AppLog

/**
 * <b>Description:</b> 识别数据的内存缓存
 */
class RecognizeDataRepository {

    // 识别数据容器
    private val recognizeData = ArrayList<TranslationSession>()

    companion object {
        // 懒加载单例，线程安全
        private val instanceHolder: Lazy<RecognizeDataRepository> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) { RecognizeDataRepository() }

        fun getInstance() = instanceHolder.value
    }

    /**
     * 存入数据，替换原有数据
     */
    fun saveRecognizeData(data: ArrayList<TranslationSession>) {
        // The old contents are dropped, so the list holds exactly the sessions passed in.
        recognizeData.clear()
        recognizeData.addAll(data)
        AppLog.debug("RecognizeDataRepository", "saveRecognizeData()")
    }

    /**
     * 取出数据，为空时返回null
     */
    fun getRecognizeData(): ArrayList<TranslationSession>? {
        // The internal list itself is returned, so later saves or clears change what the caller
        // holds.
        AppLog.debug("RecognizeDataRepository", "getRecognizeData()")
        if (recognizeData.isEmpty()) {
            return null
        }
        return recognizeData
    }

    /**
     * 清空数据
     */
    fun clearData() {
        AppLog.debug("RecognizeDataRepository", "clearData()")
        recognizeData.clear()
    }

}
