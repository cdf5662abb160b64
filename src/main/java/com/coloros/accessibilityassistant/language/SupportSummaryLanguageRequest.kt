/*
 * Keeps the language codes that call summaries support and serves them to callers through
 * getSupportLanguage() and isSummaryLanguage(). requestSupportLanguage() decides whether a refresh
 * is due, either because it is forced or because more than a day has passed since the stored
 * update time. The refresh then runs on a pool thread: it checks the AI unit version first and
 * only then queries a summary handler. When the listener gets a usable reply, it replaces the list
 * and saves both the list and the new timestamp to preferences. Fields shared between the pool
 * thread, the listener and callers are volatile.
 */
package com.coloros.accessibilityassistant.language

import android.text.format.DateUtils
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.SummaryModelType
import com.coloros.accessibilityassistant.repository.AiRepository
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.utils.AppLogger
import com.coloros.accessibilityassistant.utils.JsonUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.coloros.translate.engine.remote.SummaryEngineHandler
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken
import com.oplus.aiunit.toolkits.AISettings

/**
 * 通话摘要支持的语言列表，本地缓存并按需从服务端更新
 */
class SupportSummaryLanguageRequest {
    private val tag = "SupportSummaryLanguageRequest-export"

    /**
     * A value of 0 means not yet loaded. loadLastUpdateTime() reads preferences only while this
     * value is 0 or less.
     */
    @Volatile
    private var lastUpdateTime: Long = 0L
    /**
     * Null until the first version check. The only call shown passes forceUpdate = true, so that
     * path recomputes this value every time.
     */
    @Volatile
    private var cachedSupport: Boolean? = null
    @Volatile
    var supportLanguages: MutableList<String> = mutableListOf()
        private set

    @Keep
    data class SummarySupportLanguage(
        val summary: List<String>, @SerializedName("text_online") val textOnline: String
    )

    private fun loadLastUpdateTime(): Long {
        if (lastUpdateTime > 0) return lastUpdateTime
        lastUpdateTime = SubtitlePrefDb.getSummaryLanguageUpdateTime()
        return lastUpdateTime
    }

    private fun getAiunitSdkVersion(): Long {
        val detectData = AISettings.getDetectData(AccessibilityApplication.sContext, "aigc_call_summary")
        AppLogger.logWriter.debug(tag, "isAiunitSdkVersion, detectData:$detectData")
        // With no config entries this returns -1, so the version check below fails. Otherwise it
        // returns the unitVersion of the first entry.
        return if (detectData.configList.isNullOrEmpty()) -1L
        else detectData.configList!!.first().unitVersion.apply {
            AppLogger.logWriter.info(tag, "isAiunitSdkVersion, version:$this")
        }
    }

    private fun checkRealtimeSupport(forceUpdate: Boolean): Boolean {
        AppLogger.logWriter.info(tag, "supportRealtimeLanguage, cacheVersion:$cachedSupport, forceUpdate = $forceUpdate")

        return if (!forceUpdate && cachedSupport != null) {
            cachedSupport!!.apply {
                AppLogger.logWriter.info(tag, "supportRealtimeLanguage00, supportRealtimeLanguage:$this")
            }

        } else {
            (getAiunitSdkVersion() >= 1006).apply {
                AppLogger.logWriter.info(tag, "supportRealtimeLanguage01, supportRealtimeLanguage:$this")
                cachedSupport = this
            }
        }
    }

    private fun parseSupportLanguages(languages: String): Boolean {
        return try {
            val type = object : TypeToken<List<String>>() {}.type
            val list: List<String>? = JsonUtils.fromJson(languages, type)
            AppLogger.logWriter.info(tag, "initSupportLanguage, size = ${list?.size}")
            // If the parse yields null, the list stays unchanged but the method still returns
            // true. If it throws, it returns false and the list also stays unchanged.
            if (list != null) {
                supportLanguages = list.toMutableList()
            }
            true
        } catch (e: Throwable) {
            AppLogger.logWriter.warn(tag, "initSupportLanguage, error: $e")
            false
        }
    }

    private fun requestLocalSupportLanguage() {
        AppLogger.logWriter.debug(tag, "requestSupportLanguageFromLocal")

        val json: String = SubtitlePrefDb.getSummaryLanguages().let {
            val defaultValue =
                "[\"zh\",\"zh-TW\",\"en\",\"hi\",\"id\",\"th\",\"vi\",\"ta\",\"ru\",\"ms\"]"
            // When nothing is stored, whether null or an empty string, the built-in default list
            // is parsed instead.
            if (it.isNullOrEmpty()) {
                AppLogger.logWriter.debug(tag, "requestSupportLanguageFromLocal, set to default")
                defaultValue
            } else {
                it
            }
        }
        parseSupportLanguages(json)
    }

    /**
     * Created lazily, so one listener instance is shared by every server query.
     */
    private val languageLoadListener: SummaryEngineHandler.SummaryLanguageListener by lazy {
        object : SummaryEngineHandler.SummaryLanguageListener() {
            override fun onSuccess(languages: String?) {
                AppLogger.logWriter.debug(tag, "SummaryLanguageListener onSuccess languages:$languages")
                if (languages != null) {
                    val support: SummarySupportLanguage? =
                        JsonUtils.fromJson<SummarySupportLanguage>(languages, object : TypeToken<SummarySupportLanguage?>() {}.type)

                    // A reply that is null, fails to parse or has an empty summary keeps the old
                    // list and timestamp. Because the timestamp is not moved, the next
                    // requestSupportLanguage() call refreshes again.
                    if (support != null && support.summary.isNotEmpty()) {
                        supportLanguages = support.summary.toMutableList()
                        // The in-memory and stored timestamps are set together, so
                        // loadLastUpdateTime() agrees with this value after a restart.
                        lastUpdateTime = System.currentTimeMillis()
                        SubtitlePrefDb.setSummaryLanguageUpdateTime(lastUpdateTime)
                        SubtitlePrefDb.setSummaryLanguages(JsonUtils.toJson(support.summary))
                    }
                }
            }

            /**
             * Errors are only logged. Nothing else changes, so the next due request tries again.
             */
            override fun onError(code: Int, msg: String?) {
                AppLogger.logWriter.debug(tag, "SummaryLanguageListener onError code:$code  msg:$msg")
            }
        }
    }

    private fun requestServerSupportLanguage(callType:Int?) {
        AppLogger.logWriter.info(tag, "requestSupportLanguageFromServer, callType = $callType")
        val serviceOpe = if(SummaryModelType.isPrimary(callType)){
            AiRepository.getInstance().getPrimarySummaryHandler()
        }else{
            AiRepository.getInstance().getSecondarySummaryHandler()
        }
        serviceOpe.querySupportLanguages(tag, languageLoadListener)

    }

    fun getSupportLanguage(): List<String> {
        AppLogger.logWriter.info(tag, "getSupportLanguage, supportLanguages size = ${supportLanguages.size}")
        // Fills from local storage on first use. The current list instance is returned, and a
        // server reply replaces it with a new list.
        if (supportLanguages.isEmpty()) requestLocalSupportLanguage()
        return supportLanguages
    }

    fun isSummaryLanguage(currentTargetLanguage: String): Boolean {
        AppLogger.logWriter.debug(tag, "isSummaryLanguage currentTargetLanguage:$currentTargetLanguage")
        // This is an exact, case-sensitive match against the current list. For example, "zh-TW"
        // matches only "zh-TW".
        return getSupportLanguage().contains(currentTargetLanguage)
    }

    fun requestSupportLanguage(forceUpdate: Boolean, uuid: Long, callType: Int?) {
        val current = System.currentTimeMillis()
        // For example, with the last update at time T, a call at T+25h exceeds the day limit of
        // 86,400,000 ms and refreshes. A call at T+23h is ignored unless it is forced.
        if (forceUpdate || current - loadLastUpdateTime() > DateUtils.DAY_IN_MILLIS) {
            ThreadUtils.executeOnPool {
                // The version check and the query run off the calling thread. The list changes
                // only later, when the listener receives a reply.
                if (checkRealtimeSupport(true)) requestServerSupportLanguage(callType)
            }
        } else {
            AppLogger.logWriter.warn(tag, "requestSupportLanguage, forceUpdate = $forceUpdate, just ignore")
        }
    }
}
