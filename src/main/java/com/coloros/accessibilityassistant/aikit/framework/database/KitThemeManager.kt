/*
 * Wraps the theme DAO for callers that deal in JSON strings: reads are serialized with JsonUtils,
 * and writes take a JSON array that Gson parses into KitThemeConfig rows. Every method catches its
 * own failures, logs them, and returns null or does nothing instead of throwing. A null result can
 * therefore mean either that no data was found or that an error occurred.
 */
package com.coloros.accessibilityassistant.aikit.framework.database

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitThemeConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Theme管理, 对外提供内部调用
 *
 */
internal object KitThemeManager {

    private const val TAG = "KitThemeManager"

    @JvmStatic
    fun getThemeByCode(context: Context, themeCode: Long): String ? {
        // The DAO lookup and the serialization both run inside runCatching, so a database or JSON
        // failure gives null.
        val themeEntity =  runCatching {
            JsonUtils.toJson(KitDatabaseAccessor.getThemeDao(context).getByCode(themeCode))
        }.onFailure {
            LogUtils.error(TAG, "getThemeByCode: error ${it.message}")
        }.getOrNull()
        LogUtils.debug(TAG, "getThemeByCode: themeCode = $themeCode, themeEntity.length = ${themeEntity?.length}")
        return themeEntity
    }

    @JvmStatic
    fun getVersion(context: Context): String? {
        val version = runCatching {
            KitDatabaseAccessor.getThemeDao(context).getLatestVersion()
        }.onFailure {
            LogUtils.error(TAG, it.stackTraceToString())
        }.getOrNull()
        LogUtils.debug(TAG, "version = $version")
        return version
    }

    @JvmStatic
    fun updateThemeList(context: Context, themeList: String) {
        LogUtils.info(TAG, "updateThemeList, themeList = ${themeList.length}")
        runCatching {
            // An empty string skips both parsing and the DAO, so stored rows stay as they are.
            if (themeList.isNotEmpty()) {
                // 解析失败时使用空列表
                val configs: List<KitThemeConfig>? = runCatching {
                    Gson().fromJson<List<KitThemeConfig>>(
                        themeList,
                        object : TypeToken<List<KitThemeConfig>>() {}.type
                    )
                }.onFailure {
                    LogUtils.error("GsonUtils", it.localizedMessage)
                }.getOrElse { emptyList() }
                // Gson can return null, for example when the input is the JSON literal null, and
                // the safe call then skips the insert.
                configs?.let { KitDatabaseAccessor.getThemeDao(context).insertAll(it) }
            }
        }.onFailure {
            LogUtils.error(TAG, it.stackTraceToString())
        }
    }

    fun getAllTheme(context: Context): String? {
        val themeList =  runCatching {
            JsonUtils.toJson(KitDatabaseAccessor.getThemeDao(context).getAll())
        }.onFailure {
            LogUtils.error(TAG, it.stackTraceToString())
        }.getOrNull()
        LogUtils.debug(TAG, "getAllTheme = $themeList")
        return themeList
    }
}
