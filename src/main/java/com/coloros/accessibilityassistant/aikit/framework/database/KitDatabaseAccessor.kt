/*
 * Gives callers a static way to reach the summary and theme DAOs. Each call goes through
 * KitDatabase.getDatabase, so callers never keep a reference to the database itself.
 */
package com.coloros.accessibilityassistant.aikit.framework.database

import android.content.Context
import app.summary.storage.SummaryDao
import app.summary.storage.ThemeConfigDao

/**
 * 全局DB对象, 对外提供连接
 *
 */
internal object KitDatabaseAccessor {
    /**
     * 获取[KitDatabase]
     */
    private fun getDatabase(context: Context): KitDatabase {
        return KitDatabase.getDatabase(context)
    }

    /**
     * 获取[SummaryDao]，通过[getDatabase]方法获取对象。
     */
    @JvmStatic
    fun getStorageDao(context: Context): SummaryDao {
        // After the first call, getDatabase only returns the cached instance, so calling this
        // repeatedly is cheap.
        return getDatabase(context).getStorageDao()
    }

    /**
     * 获取[ThemeConfigDao]，通过[getDatabase]方法获取对象。
     */
    @JvmStatic
    fun getThemeDao(context: Context): ThemeConfigDao {
        return getDatabase(context).getThemeDao()
    }
}
