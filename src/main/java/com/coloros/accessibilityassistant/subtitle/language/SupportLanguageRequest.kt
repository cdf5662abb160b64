/*
 * Keeps two kinds of language data for subtitles: a map from each source language to its allowed
 * target languages, and a comma-joined ASR language list. Each is fetched from the translate
 * engine on a background thread, and the answer arrives later in one of the two listener classes,
 * which parse it and, only on success, store the text and a timestamp through SubtitlePrefDb or
 * SettingUtils. The timestamps are cached in memory and decide whether the next refresh request is
 * sent. getSupportLanguage fills the map on first use from stored JSON, or from a built-in default
 * chosen by the AI unit version check.
 */
package com.coloros.accessibilityassistant.subtitle.language

import android.os.Bundle
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.aikit.common.utils.runOnBackground
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.coloros.translate.engine.remote.RtasrEngineHandler
import com.google.gson.reflect.TypeToken
import com.oplus.aiunit.core.data.AIConfig
import com.oplus.aiunit.toolkits.AISettings
import java.util.stream.Collectors

object SupportLanguageRequest {
    /**
     * Fallback JSON for the source-to-target map, used only when nothing is stored and the
     * realtime version check fails.
     */
    private const val SUPPORT_LANGUAGE_DEFAULT =
        "{\"zh\":[\"en\",\"ja\",\"ko\"],\"en\":[\"zh\"],\"ja\":[\"zh\"],\"ko\":[\"zh\"]}"
    /**
     * Larger fallback map, used when nothing is stored and
     * isTranslateSupportRealtimeLanguage(true) returns true.
     */
    private const val SUPPORT_LANGUAGE_DEFAULT_V4 =
        "{\"hi\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"de\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"ru\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"ko\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"pt\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"zh-TW\":[\"zh\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"pt-BR\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"ms\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"en\":[\"zh\",\"zh-TW\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"it\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"fr\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"bn\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"tr\",\"pl\"],\"zh\":[\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"es\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"es-MX\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"ar\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"bn\",\"tr\",\"pl\"],\"vi\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"th\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"ja\":[\"zh\",\"zh-TW\",\"en\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"id\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\",\"pl\"],\"pl\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"tr\"],\"ur\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ar\",\"bn\",\"tr\",\"pl\"],\"tr\":[\"zh\",\"zh-TW\",\"en\",\"ja\",\"ko\",\"it\",\"fr\",\"es\",\"es-MX\",\"pt\",\"pt-BR\",\"vi\",\"th\",\"ms\",\"id\",\"hi\",\"ru\",\"de\",\"ur\",\"ar\",\"bn\",\"pl\"]}"

    private const val TAG = "SupportLanguageRequest"
    /**
     * Time of the last successful map refresh; 0 means not read yet, so loadAsrUpdateTime falls
     * back to the stored value.
     */
    @Volatile
    private var asrUpdateTime = 0L
    /**
     * Time of the last successful ASR list refresh, with the same 0 rule as asrUpdateTime, read
     * through loadSupportedListUpdateTime.
     */
    @Volatile
    private var supportedListUpdateTime = 0L
    /**
     * Written only by parseAsrLanguageList, and written before its emptiness check, so a failed
     * parse can leave it null or empty.
     */
    @Volatile
    private var asrLanguages: String? = null
    /**
     * Null until the first version check; after that it holds the last computed answer.
     */
    @Volatile
    private var realtimeSupportCache: Boolean? = null
    @Volatile
    private var supportLanguageMap = LinkedHashMap<String, MutableList<String>>()

    /**
     * Receives the reply to requestSupportLanguageFromServer and turns its "asr" string into the
     * source-to-target map.
     */
    class ConfigInfoListener : RtasrEngineHandler.RtasrResultListener() {
        override fun onResult(bundle: Bundle?) {
            val listData = bundle?.getString("asr")
            AppLog.info(TAG, "configInfoListener onResult size = $listData")
            // The time and stored JSON are updated only when parsing succeeds, so after an empty
            // or bad reply the old timestamp stays and the next requestSupportLanguage call can
            // retry.
            if (!listData.isNullOrEmpty() && initSupportLanguageMap(listData)) {
                asrUpdateTime = System.currentTimeMillis()
                SubtitlePrefDb.setLastModifyLanguageTime(asrUpdateTime)
                SubtitlePrefDb.setSupportLanguage(listData)
            }
        }

        override fun onStatus(status: Int, message: String?) {
            AppLog.warn(TAG,
                "configInfoListener onStatus [$status, $message]")
        }
    }

    /**
     * Receives the reply to requestSupportLanguageListFromServer; the "asr" string must itself be
     * a JSON object with an "asr" array.
     */
    class SupportedLanguageListListener : RtasrEngineHandler.RtasrResultListener() {
        override fun onResult(bundle: Bundle?) {
            val listData = bundle?.getString("asr")
            AppLog.info(TAG, "configInfoSupportedLanguageListListener onResult size = $listData")
            if (!listData.isNullOrEmpty() && parseAsrLanguageList(listData)) {
                // asrLanguages is read again here because parseAsrLanguageList sets it as a side
                // effect; a true result means it is non-empty.
                asrLanguages?.let {
                    supportedListUpdateTime = System.currentTimeMillis()
                    SubtitlePrefDb.setLastSupportedLanguageListModifyTime(supportedListUpdateTime)
                    SettingUtils.setCallSummarySupportedLanguageList(it)
                }
            }
        }

        override fun onStatus(status: Int, message: String?) {
            AppLog.warn(TAG,
                "configInfoSupportedLanguageListListener onStatus [$status, $message]")
        }
    }

    /**
     * Parses the JSON and keeps only source languages that are keys of
     * BaseSupportLanguageManager.languageMap, in that key order, and only those with a non-empty
     * list. For example, with base keys en and zh, {"zh":["en","xx"],"fr":["en"]} becomes
     * {zh=[en]}. Any exception returns false and leaves the current map as it was.
     */
    @JvmStatic
    private fun initSupportLanguageMap(dataJson: String): Boolean {
        try {
            val type = object : TypeToken<HashMap<String, List<String>>>() {}.type
            val languageMap: HashMap<String, List<String>>? = (GsonUtil.fromJson2(
                dataJson,
                type
            ) as HashMap<String, List<String>>?)
            AppLog.info(TAG, "initSupportLanguage, size = ${languageMap?.size}")
            languageMap?.let { languages ->
                val newMap = LinkedHashMap<String, MutableList<String>>()
                BaseSupportLanguageManager.languageMap.keys.forEach {
                    val list = languages[it]
                    if (!list.isNullOrEmpty()) {
                        newMap[it] = filterSupportLanguages(list)
                    }
                }
                // Swapping in a whole new map means readers never see a half-built one.
                supportLanguageMap = newMap
            }
        } catch (e: Throwable) {
            AppLog.warn(TAG, "initSupportLanguage, error: $e")
            return false
        }
        return true
    }

    /**
     * Turns a reply such as {"asr":["zh","en"]} into "zh,en" and returns true only when that
     * string is non-empty. A missing "asr" key, an empty array or a parse error returns false.
     */
    @JvmStatic
    private fun parseAsrLanguageList(dataJson: String): Boolean {
        try {
            val type = object : TypeToken<HashMap<String, List<String>>>() {}.type
            val languageMap: HashMap<String, List<String>>? = (GsonUtil.fromJson2(
                dataJson,
                type
            ) as HashMap<String, List<String>>?)
            AppLog.info(TAG, "parseSupportLanguageList() size : ${languageMap?.size}")

            if (languageMap != null && languageMap.containsKey("asr")) {
                asrLanguages = languageMap["asr"]?.joinToString(",")
                if (!asrLanguages.isNullOrEmpty()) {
                    return true
                }
            }
        } catch (e: Throwable) {
            AppLog.warn(TAG, "parseSupportLanguageList() error: $e")
        }
        return false
    }

    // Keeps the base languages, in their order, that appear in the given list
    private fun filterSupportLanguages(list: List<String>): MutableList<String> {
        // Order comes from the base keys, not from the input list. For example, if the base keys
        // are in the order en, ko, then [ko, en, xx] becomes [en, ko]; xx is dropped, and
        // duplicates in the input give one entry.
        return BaseSupportLanguageManager.languageMap.keys.stream()
            .filter { list.contains(it) }
            .collect(Collectors.toList())
    }

    /**
     * Stored server JSON wins over the defaults; the return value of initSupportLanguageMap is
     * ignored here.
     */
    private fun loadSupportLanguageFromLocal() {
        AppLog.debug(TAG, "requestSupportLanguageFromLocal")
        var dataJson = SubtitlePrefDb.getSupportLanguage()
        if (dataJson.isNullOrEmpty()) {
            // The check is forced, so it also refreshes realtimeSupportCache.
            dataJson = if (isTranslateSupportRealtimeLanguage(true)) {
                SUPPORT_LANGUAGE_DEFAULT_V4
            } else {
                SUPPORT_LANGUAGE_DEFAULT
            }
        }
        initSupportLanguageMap(dataJson)
    }

    /**
     * Reads the stored time only while the in-memory value is 0; if the stored value is also 0, it
     * is read again on every call.
     */
    @JvmStatic
    fun loadSupportedListUpdateTime(): Long {
        if (supportedListUpdateTime > 0) return supportedListUpdateTime
        supportedListUpdateTime = SubtitlePrefDb.getLastSupportedLanguageListModifyTime()
        return supportedListUpdateTime
    }

    /**
     * Synchronized so that two callers finding an empty map do not both load it. Callers get the
     * live map reference, which the listeners may replace later without this lock.
     */
    @JvmStatic
    @Synchronized
    fun getSupportLanguage(): LinkedHashMap<String, MutableList<String>> {
        AppLog.info(TAG, "getSupportLanguage, supportLanguageMap size = ${supportLanguageMap.size}")
        if (supportLanguageMap.isEmpty()) {
            loadSupportLanguageFromLocal()
        }
        return supportLanguageMap
    }

    /**
     * Asks AISettings for the "realtime_asr" detect data and uses the unitVersion of the first
     * config. It returns -1 when the config list is empty, which fails the 1010 check.
     */
    private fun getAiunitSdkVersion(): Long {
        var unitVersion: Long = -1L
        val unitDetectData = AISettings.getDetectData(
            AccessibilityApplication.getAppContext(),
            "realtime_asr"
        )
        val unitConfigList = unitDetectData.configList
        if (!unitConfigList.isNullOrEmpty()) {
            val unitConfig: AIConfig = unitConfigList[0]
            unitVersion = unitConfig.unitVersion
            AppLog.info(TAG, "isAiunitSdkVersion, version:$unitVersion")
        } else {
            AppLog.info(TAG, "isAiunitSdkVersion, unitConfigList is empty")
        }
        return unitVersion
    }

    /**
     * Only sends the request; the result arrives later in SupportedLanguageListListener.
     */
    @JvmStatic
    private fun requestSupportLanguageListFromServer() {
        AppLog.info(TAG, "requestSupportLanguageListFromServer")
        TranslateClients.getTranslateEngine().recordCallHandler
            .getConfigInfo(supportedLanguageListListener)
    }

    /**
     * Same lazy read as loadSupportedListUpdateTime, but for the time of the source-to-target map.
     */
    @JvmStatic
    fun loadAsrUpdateTime(): Long {
        if (asrUpdateTime > 0) return asrUpdateTime
        asrUpdateTime = SubtitlePrefDb.getLastModifyLanguageTime()
        return asrUpdateTime
    }

    // Refreshes at most every 12 hours unless forced
    @JvmStatic
    fun updateSupportLanguageList(forceUpdate: Boolean = false, delay: Long = 0L) {
      AppLog.info(TAG, "updateSupportLanguageList() delay : $delay , forceUpdate : $forceUpdate")
        // 43200000 ms is 12 hours. If no time was ever stored, the difference is the whole epoch
        // time, so the first call always sends a request.
        if (forceUpdate || System.currentTimeMillis() - loadSupportedListUpdateTime() > 43200000) {
            // The request is sent after the given delay on a background thread; the caller does
            // not wait for it.
            runOnBackground(delay) {
                requestSupportLanguageListFromServer()
            }
        } else {
           AppLog.info(TAG, "updateSupportLanguageList() , just ignore")
        }
    }

    /**
     * Only sends the request; the result arrives later in ConfigInfoListener.
     */
    @JvmStatic
    private fun requestSupportLanguageFromServer() {
        AppLog.info(TAG, "requestSupportLanguageFromServer")
        TranslateClients.getTranslateEngine().globalCallHandler.getConfigInfo(configInfoListener)
    }

    // Realtime translation needs AI unit version 1010 or later
    @JvmStatic
    fun isTranslateSupportRealtimeLanguage(forceUpdate: Boolean = false): Boolean {
       // Reads the volatile field once, so the check and the return value use the same value.
       val cacheValue = realtimeSupportCache
        AppLog.info(TAG, "getTranslateSupportRealtimeLanguage, cacheVersion:$cacheValue, forceUpdate = $forceUpdate")
        if (forceUpdate || cacheValue == null) {
            // Only the first config's version decides; for example, 1009 or the -1 fallback gives
            // false.
            val support = getAiunitSdkVersion() >= 1010L
            realtimeSupportCache = support
            return support
        }
        return cacheValue
    }

    // Refreshes at most every 24 hours unless forced
    @JvmStatic
    fun requestSupportLanguage(forceUpdate: Boolean = false, delay: Long = 0) {
        // 86400000 ms is 24 hours; a stored time of 0 always passes, as with the ASR list.
        if(forceUpdate || System.currentTimeMillis() - loadAsrUpdateTime() > 86400000) {
            runOnBackground(delay) {
                // The version is checked again on the background thread. If it fails, no request
                // is sent and no timestamp changes, so later calls try again.
                if (isTranslateSupportRealtimeLanguage(true)) {
                    requestSupportLanguageFromServer()
                }
            }
        } else {
            AppLog.warn(TAG, "requestSupportLanguage, forceUpdate = $forceUpdate, just ignore")
        }

    }

    /**
     * One lazily created listener is shared by every request sent from
     * requestSupportLanguageListFromServer.
     */
    private val  supportedLanguageListListener by lazy {SupportedLanguageListListener()}
    /**
     * Shared the same way by every call to requestSupportLanguageFromServer.
     */
    private val configInfoListener by lazy {ConfigInfoListener()}
}
