package com.coloros.accessibilityassistant.aikit.runtimeinterface

import android.content.Context
import android.os.Bundle
import com.coloros.accessibilityassistant.aikit.runtimeinterface.controls.bean.PageContentBean

/**
 * What the runtime offers a kit scene: its caller, its content, its themes and its stored data.
 * The suspend functions run on the caller's coroutine.
 */
interface ThemeDataService {
    val callPackage: String

    suspend fun getAllTheme(context: Context): String?

    suspend fun getContentFromAllChannel(bundle: Bundle?): PageContentBean?

    suspend fun getLatestStorageDataByConditions(themeCode: Long?, themeType: Int?, key: String): String?

    suspend fun getStorageData(key: String): String?

    suspend fun getThemeByCode(context: Context, themeCode: Long): String?

    suspend fun getThemeVersion(context: Context): String?

    suspend fun putStorageData(key: String, value: String)

    suspend fun removeStorageData(key: String)

    suspend fun updateRecordTime(key: String, themeCode: Long?, themeType: Int?)

    suspend fun updateStorageDataForLikeStatus(sessionId: String, requestId: String, likeStatus: String)
}
