/*
 * Stores per-key daily usage counts and the latest content string in one SharedPreferences file,
 * each key holding a Gson-serialized OperationData. recordOperation reads that JSON, updates
 * today's count and content, prunes anything older than a year and writes it back; the two queries
 * read the stored JSON directly. One date format, calendar and Gson instance serve all calls.
 */
package com.coloros.accessibilityassistant.aikit.common.utils.storage

import android.content.SharedPreferences
import androidx.annotation.Keep
import com.coloros.accessibilityassistant.aikit.common.utils.ContextProvider
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch

object CollectOperationUtil {

    private const val TAG = "CollectOperationUtil"
    private const val PREFS_NAME = "collect_operation_prefs_name"

    /**
     * Opened lazily on first access, so ContextProvider.appContext must be ready by then.
     */
    private val preferences: SharedPreferences by lazy { SharedPrefsProvider.getPreferences(PREFS_NAME) }

    enum class TimeRange(val days: Int) {
        LAST_7_DAYS(7), LAST_MONTH(30), LAST_3_MONTHS(90), LAST_YEAR(365)
    }

    @Keep
    data class OperationData(
        val counts: MutableMap<String, Int> = mutableMapOf(),
        val rangeContents: MutableMap<Int, Pair<String, Long>> = mutableMapOf()
    )

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private val calendar = Calendar.getInstance()
    private val gson = Gson()


    /**
     * 记录指定操作 key 的调用情况
     * @param operationKey 操作标识
     * @param unique true 表示同一天只记录一次，重复调用不增加次数；false 表示每次调用累加
     * @param content 要保存的字符串，可为 null
     */
    fun recordOperation(operationKey: String, content: String? = null, unique: Boolean = false) {
        /**
         * The update runs in a launched coroutine, and any failure is logged instead of reaching
         * the caller.
         */
        ContextProvider.mainScope.launch {
            try {
                val todayStr = dateFormat.format(Date(System.currentTimeMillis()))

                val data = preferences.getString(operationKey, null)?.let {
                    gson.fromJson(it, OperationData::class.java)
                } ?: OperationData()

                val currentCount = data.counts[todayStr] ?: 0
                // With unique, today's count is pinned to 1; otherwise a day already at 2 becomes
                // 3.
                data.counts[todayStr] = if (unique) 1 else currentCount + 1

                addRangeContents(data, content)
                // Pruning on every write keeps the stored JSON to about one year of days.
                removeExpiredEntries(data)

                preferences.edit().putString(operationKey, gson.toJson(data)).apply()
            } catch (t: Throwable) {
                LogUtils.e(TAG, "Operation recording failed", t)
            }
        }
    }


    /**
     * 查询指定 key 在过去 timeRange 天内的总调用次数
     * @param operationKey 操作标识
     * @param timeRange 过去天数（7/30/90/365）
     */
    fun queryOperationCount(operationKey: String, timeRange: Int): Int {
        return try {
            val now = System.currentTimeMillis()
            // Only the four TimeRange day values are accepted; any other value returns 0 from the
            // whole function.
            val periodMs = when (timeRange) {
                7 -> TimeUnit.DAYS.toMillis(7)
                30 -> TimeUnit.DAYS.toMillis(30)
                90 -> TimeUnit.DAYS.toMillis(90)
                365 -> TimeUnit.DAYS.toMillis(365)
                else -> {
                    LogUtils.w(TAG, "Invalid time range: $timeRange")
                    return 0
                }
            }
            // Day strings parse to local midnight, so for 7 at 15:00 the window starts at 15:00
            // seven days back; that day's midnight is earlier and excluded, leaving today plus the
            // six days before.
            countInRange(operationKey, now - periodMs, now)
        } catch (t: Throwable) {
            LogUtils.e(TAG, "queryOperationCount error", t)
            0
        }
    }

    fun getRangeValue(key: String, timeRange: Int): String? {
        val json = preferences.getString(key, null) ?: return null
        return gson.fromJson(json, OperationData::class.java).rangeContents[timeRange]?.first
    }

    // 为每个时间范围记录内容及当前时间
    private fun addRangeContents(data: OperationData, content: String?) {
        if (content == null) return
        val current = System.currentTimeMillis()
        // Each call stores the same content and time under all four day keys, replacing earlier
        // values.
        data.rangeContents += TimeRange.entries.associate { it.days to (content to current) }
    }

    private fun removeExpiredEntries(data: OperationData) {
        calendar.timeInMillis = System.currentTimeMillis()
        // The cutoff is one calendar year before now; a day string from a year ago parses to its
        // midnight, which is earlier, so it is dropped.
        calendar.add(Calendar.YEAR, -1)
        val cutoffTime = calendar.timeInMillis
        // The keys are copied first, so removing entries does not disturb the iteration.
        data.counts.keys.toList().forEach { dateStr ->
            dateFormat.parse(dateStr)?.let { date ->
                if (date.time < cutoffTime) data.counts.remove(dateStr)
            }
        }
        data.rangeContents.values.removeAll { it.second < cutoffTime }
    }

    private fun countInRange(operationKey: String, startTime: Long, endTime: Long): Int {
        val json = preferences.getString(operationKey, null) ?: return 0
        val data = gson.fromJson(json, OperationData::class.java)
        return data.counts.mapValues { (dateStr, count) ->
            (dateFormat.parse(dateStr)?.time ?: 0L).let { if (it in startTime..endTime) count else 0 }
        }.values.sum()
    }
}
