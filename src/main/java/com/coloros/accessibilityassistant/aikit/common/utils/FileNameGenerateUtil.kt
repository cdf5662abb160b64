/*
 * Builds file names numbered per day. Shared preferences hold the last date seen and a JSON map
 * from kit name to its count for that date. generateFileName reads both and clears the map when
 * the date has changed. It then bumps the kit's count and writes the map back before returning the
 * name. Counts are therefore shared by every call that uses the same context's preferences.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object FileNameGenerateUtil {

    @JvmStatic
    fun generateFileName(
            context: Context,
            kitName: String,
            suffixName: String,
            title: String
    ): String {
        // 获取当前日期并格式为yyyyMMdd，用于标记日期变换，计数清零
        val currentDate = DateUtil.formatNow("yyyyMMdd")
        LogUtils.d("FileNameGenerateUtil", "currentDate:$currentDate")
        val lastDate = PreferenceUtils.getValue(context, "last_date", "")
        LogUtils.d("FileNameGenerateUtil", "lastDate:$lastDate")

        // 从SharedPreferences中读取countMap，用于当日文件计数读写
        val countMap = loadCountMap(context)
        // Reached only when loading yields null. The stored map is then replaced by one holding
        // just this kit at 0.
        if (countMap == null) {
            val initMap = mapOf(kitName to 0)
            LogUtils.d("FileNameGenerateUtil", "initMap count:0")
            PreferenceUtils.putValue(context, "last_date", currentDate)
            saveCountMap(context, initMap)
            return "${title}_${kitName}${suffixName}"
        } else {
            LogUtils.d("FileNameGenerateUtil", "countMap")
            // 如果存储的记录日期不是当前日期，说明需要重置计数器
            if (lastDate != currentDate) {
                countMap.clear()
                PreferenceUtils.putValue(context, "last_date", currentDate)
                saveCountMap(context, countMap)
            }
            // 获取当前kitName对应的计数值
            val lastCount = countMap.getOrDefault(kitName, -1)
            LogUtils.d("FileNameGenerateUtil", "count:$lastCount")
            val count = lastCount + 1
            // 更新countMap中的计数值
            countMap[kitName] = count
            // 保存更新后的countMap到文件
            saveCountMap(context, countMap)
            // 生成文件名，如果count为0则不添加数字后缀
            return if (count == 0) {
                "${title}_${kitName}${suffixName}"
            } else {
                "${title}_${kitName}_${count}${suffixName}"
            }
        }
    }

    @JvmStatic
    private fun loadCountMap(context: Context): MutableMap<String, Int>? {
        val defaultValue = ""
        val mapString = PreferenceUtils.getValue(context, "count_map", defaultValue) as String
        // A missing entry reads as the empty default and counts as an empty map, as does JSON that
        // fails to parse.
        if (mapString == defaultValue) {
            return mutableMapOf()
        }
        return runCatching {
            val type = object : TypeToken<MutableMap<String, Int>>() {}.type
            Gson().fromJson<MutableMap<String, Int>>(mapString, type)
        }.onFailure {
            LogUtils.e("GsonUtils", it.localizedMessage)
        }.getOrElse { mutableMapOf() }
    }

    @JvmStatic
    private fun saveCountMap(context: Context, map: Map<String, Int>) {
        PreferenceUtils.putValue(context, "count_map", JsonUtils.toJson(map))
    }
}
