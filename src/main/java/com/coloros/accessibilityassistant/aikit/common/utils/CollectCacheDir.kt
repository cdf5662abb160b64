/*
 * Gives the kit_collect folder under the app cache directory as a path string ending in a
 * separator, and can delete that folder and all its contents on the IO dispatcher.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.Context
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object CollectCacheDir {

    @JvmStatic
    fun getCollectCacheDir(context: Context): String {
        return buildCacheDirPath(context)
    }

    /**
     * 删除采集缓存目录
     */
    @JvmStatic
    suspend fun clearCollectCache(context: Context): Boolean = withContext(Dispatchers.IO) {
        File(getCollectCacheDir(context)).deleteRecursively()
    }

    /**
     * 构建路径
     */
    private fun buildCacheDirPath(context: Context): String {
        return "${context.cacheDir}${File.separator}kit_collect${File.separator}"
    }
}
