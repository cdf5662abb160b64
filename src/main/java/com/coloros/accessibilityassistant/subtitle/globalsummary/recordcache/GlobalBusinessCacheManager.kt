/*
 * Keeps a small insertion-ordered cache of record/summary/subtitle entries, grouped under a key
 * built from asrUUID, package, uid and call type. addRecord creates keys and appends entries, and
 * removeBusinessData deletes entries by callId, dropping a key once its list is empty. The query
 * methods let callers check capacity, find keys by package or asrUUID and pick entries by type or
 * callId. excludedKeys is shared between countExcluding and removeCallId, so a key stays excluded
 * from counts until its list empties. addRecord and updateAsrUUID are synchronized; the other
 * methods read or change the map without that lock.
 */
package com.coloros.accessibilityassistant.subtitle.globalsummary.recordcache

import com.coloros.accessibilityassistant.utils.AppLog
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 全局业务缓存管理器：按 [GlobalRecordKey] 缓存各业务（录音/总结/字幕）的数据
 */
internal object GlobalBusinessCacheManager {

    private const val TAG = "GlobalBusinessCacheManager"

    /**
     * Map Key：业务 Key（asrUUID、包名、uid、通话类型）
     * Map Value：同一 Key 下关联的多条业务数据
     */
    private val entriesByKey = LinkedHashMap<GlobalRecordKey, CopyOnWriteArrayList<GlobalBusinessValue>>()

    /**
     * 统计数量时需排除的 Key
     */
    private val excludedKeys = CopyOnWriteArrayList<GlobalRecordKey?>()

    /**
     * 获取缓存最大容量
     */
    private fun maxSize(): Int = 2

    // ==================== 查询方法 ====================

    /**
     * 判断是否为新的 asrUUID
     */
    fun isNewAsrUuid(asrUUID: String?): Boolean =
        entriesByKey.keys.none { it.asrUUID == asrUUID }

    /**
     * 缓存数量 >= maxCount 时返回 true
     *
     * @param maxCount 最大容量，默认使用 [maxSize]
     */
    fun isFull(maxCount: Int = maxSize()): Boolean = size() >= maxCount

    /**
     * 缓存数量
     */
    fun size(): Int = entriesByKey.size

    /**
     * 缓存是否为空
     */
    fun isEmpty(): Boolean = size() <= 0

    /**
     * 返回排除指定 Key 后的缓存条数
     */
    fun countExcluding(key: GlobalRecordKey?): Int {
        // This adds the key permanently rather than for one call, so later counts also leave it
        // out. A null key is added too, and since map keys are non-null, the count then equals
        // size(). Example: with keys A and B, countExcluding(A) returns 1.
        excludedKeys.add(key)
        return entriesByKey.keys.count { it !in excludedKeys }
    }

    /**
     * 判断指定 Key 下是否不存在满足条件的指定类型任务
     *
     * @param key 业务 Key
     * @param types 要检查的任务类型
     */
    fun isIdle(key: GlobalRecordKey?, vararg types: RecordCacheType): Boolean =
        entriesByKey[key]?.none { value -> value.type in types && value.showRecordingToast } ?: true

    /**
     * 通过 asrUUID 获取该业务下所有类型的任务列表
     */
    fun getRecordsByAsrUuid(asrUUID: String): List<GlobalBusinessValue>? =
        entriesByKey.entries.firstOrNull { it.key.asrUUID == asrUUID }?.value

    /**
     * 根据包名和通话类型查询 Key
     */
    fun findKeyByPackage(callPackage: String?, callType: Int?): GlobalRecordKey? =
        entriesByKey.keys.firstOrNull { it.callPackage == callPackage && callType != null && it.callType == callType }

    /**
     * 查找其他场景：包名不同且通话类型不同的 Key
     */
    fun findOtherKey(callPackage: String?, callType: Int?): GlobalRecordKey? =
        entriesByKey.keys.firstOrNull { it.callPackage != callPackage && (callType == null || it.callType != callType) }

    /**
     * 在任务列表中查找指定类型的任务
     *
     * @param list 任务列表
     * @param type 任务类型
     */
    fun findByType(
        list: List<GlobalBusinessValue>,
        type: RecordCacheType
    ): GlobalBusinessValue? = list.firstOrNull { it.type == type }

    /**
     * 在指定 Key 下根据 callId 查找录制数据
     */
    fun findRecordByCallId(
        key: GlobalRecordKey?,
        callId: String?
    ): GlobalBusinessValue? = entriesByKey[key]?.firstOrNull { it.callId == callId }

    /**
     * 返回所有缓存的包名列表
     */
    fun listCallPackages(): List<String> = entriesByKey.keys.map { it.callPackage }

    /**
     * Returns the asrUUIDs in insertion order, one per cached key.
     */
    fun listAsrUuids(): List<String> = entriesByKey.keys.map { it.asrUUID }

    /**
     * 获取最后一条缓存记录
     */
    fun getLastEntry(): Pair<GlobalRecordKey, CopyOnWriteArrayList<GlobalBusinessValue>>? =
        entriesByKey.toList().getOrNull(entriesByKey.size - 1)

    // ==================== 写操作方法 ====================

    /**
     * 添加业务数据：Key 已存在则追加，缓存已满则忽略
     */
    @Synchronized
    fun addRecord(
        type: RecordCacheType,
        callId: String,
        asrUUID: String,
        callType: Int?,
        callPackage: String?,
        uid: Int
    ) {
        AppLog.debug(
            TAG,
            "addNewCombineAppData, asrID = $asrUUID, callId = $callId, " +
                    "type = $type, callType = $callType, uid = $uid"
        )
        val pkg = callPackage.orEmpty()
        // A null package is stored as an empty string and a null callType as 9, so later lookups
        // must pass those same values to match this key.
        val key = GlobalRecordKey(asrUUID = asrUUID, callPackage = pkg, uid = uid, callType = callType ?: 9)
        // 已存在相同 Key 时追加到原列表
        if (entriesByKey.containsKey(key)) {
            AppLog.info(TAG, "addNewCombineAppData to list, type = $type, callId = $callId")
            // Appending to an existing key skips the capacity check, so a full cache still accepts
            // entries under keys it already holds.
            entriesByKey[key]?.addIfMissing(GlobalBusinessValue(type = type, callId = callId))
            return
        }
        // Only new keys count against capacity. Example: with 2 keys cached, a third distinct key
        // is logged and dropped.
        if (isFull()) {
            AppLog.warn(TAG, "addNewCombineAppData, but size is overflow")
            return
        }
        AppLog.info(TAG, "addNewCombineAppData to new list, type = $type, callId = $callId")
        entriesByKey[key] = CopyOnWriteArrayList<GlobalBusinessValue>().also {
            it.add(GlobalBusinessValue(type = type, callId = callId))
        }
    }

    /**
     * 列表中不存在该数据时才添加
     */
    private fun MutableList<GlobalBusinessValue>.addIfMissing(value: GlobalBusinessValue) {
        // Duplicates are detected by equality through `in`, so an equal value already in the list
        // is not added twice.
        if (value !in this) add(value)
    }

    /**
     * 移除指定 callId 对应的数据，并在该 Key 下数据清空时删除该 Key 的映射。
     */
    fun removeBusinessData(asrUUID: String?, callId: String?) {
        // Only the first key with this asrUUID is used. If none matches, nothing is removed and
        // the log reports a null size.
        val key = entriesByKey.keys.firstOrNull { it.asrUUID == asrUUID }
        key?.let { removeCallId(it, callId) }
        val list = key?.let { entriesByKey[it] }
        AppLog.debug(
            TAG,
            "removeGlobalBusinessData, asrID = $asrUUID, callId = $callId, " +
                    "after size = ${list?.size}"
        )
    }

    /**
     * 内部移除指定 callId
     */
    private fun removeCallId(key: GlobalRecordKey, callId: String?) {
        entriesByKey[key]?.removeIf { it.callId == callId }
        // isNullOrEmpty also covers a key whose list is gone, so the key and its exclusion are
        // both cleared together.
        if (entriesByKey[key].isNullOrEmpty()) {
            entriesByKey.remove(key)
            excludedKeys.remove(key)
        }
    }

    /**
     * 将 asrUUID 为 oldAsrUUID 的 Key 就地更新为 newAsrUUID
     *
     * @param oldAsrUUID 旧 asrUUID
     * @param newAsrUUID 新 asrUUID
     */
    @Synchronized
    fun updateAsrUUID(oldAsrUUID: String, newAsrUUID: String) {
        if (oldAsrUUID == newAsrUUID) {
            AppLog.debug(TAG, "updateGlobalBusinessData, two ids are the same")
            return
        }
        AppLog.debug(
            TAG,
            "updateGlobalBusinessData, oldAsrID = $oldAsrUUID, new = $newAsrUUID"
        )
        // Changes the field on the existing key object instead of re-inserting it, so its list and
        // its insertion-order position stay the same. If no key has oldAsrUUID, nothing changes.
        entriesByKey.keys.firstOrNull { it.asrUUID == oldAsrUUID }?.apply {
            asrUUID = newAsrUUID
        }
    }
}
