package com.coloros.accessibilityassistant.subtitle

import android.os.Process
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.floatpanel.WrapTranslateListener
import com.coloros.accessibilityassistant.repository.EldaTorWrapper
import com.coloros.accessibilityassistant.repository.SmoothText
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.globalsummary.GlobalRecordManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.translate.engine.client.TranslationClient
import com.coloros.translate.engine.info.AsrResult
import com.coloros.translate.engine.info.AsrTranslateResult
import com.coloros.translate.engine.remote.EldaTorEngineHandler
import java.util.concurrent.ConcurrentHashMap

/**
 * 分屏字幕的识别引擎：连接翻译服务，在全局录音上识别，结果写入自己的数据池
 */
object SubtitleEngine {

    private const val TAG = "SubtitleEngine"

    /** ASR id and data pool key of the split-screen subtitles */
    private const val ASR_ID = "split_screen_subtitle"

    /** The page's listener; results reach it after they are in the pool */
    @Volatile
    private var pageListener: WrapTranslateListener? = null

    @Volatile
    private var privacyRolledBack = false

    private val engineListener = object : WrapTranslateListener() {
        override fun onRtasrResult(result: AsrResult?) {
            super.onRtasrResult(result)
            result?.let { SubtitleDataPool.getInstance(ASR_ID)?.parseSubtitleData(it) }
                ?.let { SubtitleDataPool.getInstance(ASR_ID)?.addResult(it) }
            pageListener?.onRtasrResult(result)
        }

        override fun onTranslateResult(result: AsrTranslateResult?) {
            super.onTranslateResult(result)
            pageListener?.onTranslateResult(result)
        }

        override fun onStatus(status: Int, message: String?) {
            super.onStatus(status, message)
            pageListener?.onStatus(status, message)
        }
    }

    /** 翻译服务连接 */
    val asrService = AsrService()

    class AsrService {
        private var connectListener: TranslationClient.TranslationCallback? = null

        /** False after recognition was stopped, null before it ever ran */
        @Volatile
        var recognizeState: Boolean? = null
            internal set

        fun addConnectListener(listener: TranslationClient.TranslationCallback) {
            connectListener = listener
        }

        fun startConnect() {
            connectListener?.let { GlobalRecordManager.startConnect(it) }
        }

        fun connect() {
            TranslateClients.getTranslateEngine().checkGlobalRtasrEngine()
        }

        fun ready() {
            TranslateClients.getTranslateEngine().checkMixAudioEngine()
        }

        fun isConnected(): Boolean =
            connectListener?.let { GlobalRecordManager.hasConnectCallBack(it) } ?: false

        internal fun disconnect() {
            connectListener?.let { GlobalRecordManager.removeConnectCallBack(it) }
            connectListener = null
        }
    }

    /** Null while no page listens; false once the privacy statement was withdrawn */
    fun isAvailable(): Boolean? {
        if (privacyRolledBack) {
            return false
        }
        return if (pageListener == null) null else asrService.recognizeState != false
    }

    fun setPrivacyRolledBack(rolledBack: Boolean) {
        privacyRolledBack = rolledBack
    }

    /** Starts recognising on the global recording for this listener */
    fun attachListener(listener: WrapTranslateListener?) {
        listener ?: return
        AppLog.info(TAG, "attachListener")
        pageListener = listener
        asrService.recognizeState = true
        if (!GlobalRecordManager.hasStartRecord()) {
            GlobalRecordManager.notifyAsrUuidChanged(ASR_ID)
            GlobalRecordManager.setBasicParam(
                ASR_ID, AccessibilityApplication.getAppContext().packageName, Process.myPid(), 0
            )
            GlobalRecordManager.startRecord(engineListener)
        } else {
            GlobalRecordManager.addCallBack(engineListener, ASR_ID)
        }
        GlobalRecordManager.retryConnectAsr(ASR_ID, ASR_ID)
    }

    /** The listener gets results again of a recognition that already runs */
    fun registerListener(listener: WrapTranslateListener) {
        pageListener = listener
        GlobalRecordManager.addCallBack(engineListener, ASR_ID)
    }

    fun detachListener(listener: WrapTranslateListener) {
        if (pageListener == listener) {
            pageListener = null
        }
        GlobalRecordManager.removeCallBack(engineListener, ASR_ID)
    }

    /** Stops after an error; the page shows the reason */
    fun cancelRecognize() {
        GlobalRecordManager.stopRecognize(engineListener)
    }

    fun stopRecognize() {
        asrService.recognizeState = false
        GlobalRecordManager.stopRecognize(engineListener)
    }

    fun addTranslateResult(item: SubtitleItem) {
        SubtitleDataPool.getInstance(ASR_ID)?.updateTransResult(item)
    }

    /** The recognised items and, when the pool holds none, an empty second list */
    fun getSubtitleItems(): Pair<List<SubtitleItem>, List<SubtitleItem>> {
        val items = SubtitleDataPool.getInstance(ASR_ID)?.getRealShowResult().orEmpty()
        return Pair(items, emptyList())
    }

    /** Ids of the items whose text was smoothed, and of those sent and not answered yet */
    private val smoothedIds: MutableSet<String> = ConcurrentHashMap.newKeySet()
    private val smoothingIds: MutableSet<String> = ConcurrentHashMap.newKeySet()

    private fun SubtitleItem.smoothId(): String = "${index}_$timestamp"

    /** The recognised items the periodic smoothing pass looks at */
    fun getPendingItems(): List<SubtitleItem> = getSubtitleItems().first.toList()

    /** Finished sentences with text that are neither smoothed nor on their way; they are marked as sent */
    fun filterNeedSmooth(list: List<SubtitleItem>): List<SmoothText> =
        list.filter { it.finalResult && it.smoothId() !in smoothingIds }
            .let { filterSmoothTexts(it) }

    /** Items with text not smoothed yet, as smoothing requests; they are marked as sent */
    fun filterSmoothTexts(list: List<SubtitleItem>): List<SmoothText> =
        list.filter { it.text.isNotEmpty() && it.smoothId() !in smoothedIds }
            .map { SmoothText(it.smoothId(), it.text) }
            .onEach { smoothingIds.add(it.id) }

    /** Sends the JSON list of SmoothText to the text smoothing engine */
    fun requestSmooth(json: String, listener: EldaTorEngineHandler.SmoothListener) {
        val engine = TranslateClients.getTranslateEngine()
        engine.checkEldaTorEngine()
        EldaTorWrapper(engine.eldaTorHandler).playText(json, listener)
    }

    /** Puts each smoothed text into the item of the same id */
    fun applySmoothResult(list: List<SubtitleItem>, smoothList: List<SmoothText>?) {
        smoothList ?: return
        for (smooth in smoothList) {
            smoothingIds.remove(smooth.id)
            if (smooth.smoothed.isEmpty()) {
                continue
            }
            list.firstOrNull { it.smoothId() == smooth.id }?.let {
                it.text = smooth.smoothed
                smoothedIds.add(smooth.id)
            }
        }
    }

    /** Requests left unanswered may be sent again */
    fun clearSmoothing() {
        smoothingIds.clear()
    }

    /** Ends the split-screen recognition and drops its results */
    fun release() {
        AppLog.info(TAG, "release")
        smoothedIds.clear()
        smoothingIds.clear()
        pageListener = null
        asrService.recognizeState = null
        asrService.disconnect()
        GlobalRecordManager.removeCallBack(engineListener, ASR_ID)
        GlobalRecordManager.destroy(ASR_ID, ASR_ID)
        SubtitleDataPool.getInstance(ASR_ID)?.clearResults()
    }
}
