/*
 * Returns either the app's default SharedPreferences or a named file, both resolved through
 * ContextProvider.appContext.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.storage

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider

/**
 * 提供 SharedPreferences 实例的统一入口。
 * 支持传入文件名（null 表示获取默认 SharedPreferences）。
 */
object SharedPrefsProvider {

    /**
     * 获取或创建指定名称的 SharedPreferences 实例。
     * @param name 存储文件名，null 表示默认文件
     */
    fun getPreferences(name: String?): SharedPreferences {
        return if (name == null) {
            // The null case uses PreferenceManager's default preferences file for the application.
            PreferenceManager.getDefaultSharedPreferences(ContextProvider.appContext)
        } else {
            // MODE_PRIVATE restricts the named file to this app's user ID.
            ContextProvider.appContext.getSharedPreferences(name, Context.MODE_PRIVATE)
        }
    }
}
