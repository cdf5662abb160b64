/*
 * Wraps the DAO from KitDatabaseAccessor for reading, writing, deleting and touching stored
 * records, and each method catches and logs its failures instead of throwing. Most lookups match
 * the origin column against buildStorageKey's hash of "scene-key". To reach the same row, reads,
 * writes and deletes must pass the same scene and key. Reads return the found entity as JSON, and
 * writes take JSON that is parsed into a KitStorageEntity.
 */
package storage

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.HashUtils
import com.coloros.accessibilityassistant.aikit.common.utils.JsonUtils
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.accessibilityassistant.aikit.framework.database.KitDatabaseAccessor
import com.coloros.accessibilityassistant.aikit.framework.database.bean.KitStorageEntity
import app.summary.storage.SummaryDao

/**
 * A controller managing kit storage data operations including insertion, deletion,
 * updates and queries.
 */
object KitStorageManager {

    /**
     * The cutoff is now minus 604,800,000 ms. For example, at now = 1,000,000,000 the cutoff
     * passed to deleteOlderThan is 395,200,000.
     */
    @JvmStatic
    suspend fun clearExpiredRecords(context: Context) {
        // 保留最近七天内的数据
        val retentionMillis = 7L * 24 * 60 * 60 * 1000
        val expirationTime = System.currentTimeMillis() - retentionMillis
        runCatching {
            KitDatabaseAccessor.getStorageDao(context).deleteOlderThan(expirationTime)
        }.onFailure { e ->
            LogUtils.e("KitStorageManager", e.stackTraceToString())
        }
    }

    /**
     * Chooses a lookup by which theme arguments are present, always matching on the hashed origin.
     * Returns the entity's JSON, or null when nothing matches or any step throws.
     */
    @JvmStatic
    fun getLatestRecord(
        context: Context,
        themeCode: Long?,
        themeType: Int?,
        sceneName: String,
        key: String
    ): String? {
        return runCatching {
            val originKey = buildStorageKey(sceneName, key)
            // themeCode is checked first, so themeType is ignored whenever themeCode is null.
            val kitStorageEntity: KitStorageEntity? = when {
                themeCode == null -> {
                    KitDatabaseAccessor.getStorageDao(context)
                        .findLatestBySceneAndOrigin(sceneName, originKey)
                }
                themeType == null -> {
                    KitDatabaseAccessor.getStorageDao(context)
                        .findLatestByThemeAndOrigin(themeCode, originKey)
                }
                else -> {
                    KitDatabaseAccessor.getStorageDao(context)
                        .findLatestByThemeType(themeCode, themeType, originKey)
                }
            }
            LogUtils.i(
                "KitStorageManager",
                "getLatestRecord: themeCode = $themeCode, themeType = $themeType, " +
                        "result = $kitStorageEntity"
            )
            kitStorageEntity?.let { JsonUtils.toJson(kitStorageEntity) }
        }.onFailure { e ->
            LogUtils.e("KitStorageManager", "getLatestRecord error: $e")
        }.getOrNull()
    }

    /**
     * Folds the scene into the key, so for scene "a" and key "b" the string "a-b" is hashed. If
     * hashing throws, the unhashed key is returned.
     */
    @JvmStatic
    private fun buildStorageKey(sceneName: String, key: String): String {
        return runCatching { HashUtils.sha256Hex("$sceneName-$key") }
            .onFailure {
                LogUtils.e("KitStorageManager", it.stackTraceToString())
            }.getOrDefault(key)
    }

    /**
     * Does the same scene-and-origin lookup as getLatestRecord with no themeCode. It logs only the
     * summary length and returns the JSON or null.
     */
    @JvmStatic
    fun getStorageData(context: Context, sceneName: String, key: String): String? {
        return runCatching {
            val originKey: String = buildStorageKey(sceneName, key)
            val kitStorageEntity: KitStorageEntity? =
                KitDatabaseAccessor.getStorageDao(context)
                    .findLatestBySceneAndOrigin(sceneName, originKey)
            LogUtils.i(
                "KitStorageManager",
                "getStorageData: sceneName = $sceneName, originKey=$originKey," +
                        " result=${kitStorageEntity?.summary?.length}"
            )
            kitStorageEntity?.let { JsonUtils.toJson(kitStorageEntity) }
        }.onFailure { e ->
            LogUtils.e("KitStorageManager", "getStorageData error: $e")
        }.getOrNull()
    }

    /**
     * Returns the DAO insert result, or -1 on any failure. This includes JSON that parses to null,
     * because the !! below then throws inside runCatching.
     */
    @JvmStatic
    fun putStorageData(context: Context, sceneName: String, key: String, value: String): Long {
        return runCatching {
            val kitStorageDao: SummaryDao = KitDatabaseAccessor.getStorageDao(context)
            val kitStorageEntity: KitStorageEntity? = JsonUtils.fromJson(
                value,
                KitStorageEntity::class.java
            )
            // Any origin given in the JSON is replaced, which keeps the row reachable through
            // getStorageData with the same scene and key.
            kitStorageEntity?.origin = buildStorageKey(sceneName, key)
            LogUtils.i(
                "KitStorageManager",
                "putStorageData: sceneName=$sceneName, originKey=${kitStorageEntity?.origin}," +
                        " entity = ${kitStorageEntity?.summary?.length}"
            )

            val result: Long = kitStorageDao.insert(kitStorageEntity!!)
            LogUtils.i("KitStorageManager", "putStorageData result = $result")
            result
        }.getOrElse { e ->
            LogUtils.e("KitStorageManager", "putStorageData error: $e")
            -1L
        }
    }

    /**
     * Deletes by scene and hashed origin, so the key must match the one used when storing.
     */
    @JvmStatic
    fun deleteStorageData(context: Context, sceneName: String, key: String) {
        runCatching {
            KitDatabaseAccessor.getStorageDao(context)
                .deleteBySceneAndOrigin(sceneName, buildStorageKey(sceneName, key))
        }.onFailure { e ->
            LogUtils.e("KitStorageManager", e.stackTraceToString())
        }
    }

    /**
     * Matches rows by session and request id, with no hashed key. Failures are logged by checking
     * the Result rather than through onFailure.
     */
    @JvmStatic
    fun updateLikeStatus(context: Context, sessionId: String, requestId: String, likeStatus: String) {
        val result = runCatching {
            val kitStorageDao: SummaryDao = KitDatabaseAccessor.getStorageDao(context)
            LogUtils.i(
                "KitStorageManager", "updateStorageDataForLikeStatus: requestId=$requestId, " +
                        "likeStatus = $likeStatus"
            )


            kitStorageDao.updateLikeStatus(sessionId, requestId, likeStatus)
        }
        if (result.isFailure) {
            LogUtils.e("KitStorageManager", "updateStorageDataForLikeStatus error: ${result.exceptionOrNull()}")
        }
    }

    fun updateUpdateTime(
        context: Context,
        sceneName: String,
        key: String,
        themeCode: Long?,
        themeType: Int?
    ) {
        runCatching {
            val originKey: String = buildStorageKey(sceneName, key)
            KitDatabaseAccessor.getStorageDao(context).apply {
                updateTimeByTheme(themeCode, themeType, originKey, System.currentTimeMillis())
                // This line runs only after the DAO call returns; if the call throws, it is
                // skipped and onFailure runs instead.
                LogUtils.i("KitStorageManager", "updateUpdateTime success")
            }
        }.onFailure { e ->
            LogUtils.e("KitStorageManager", "updateUpdateTime error: $e")
        }
    }
}
