/*
 * Filters call-summary entities down to the ones that can be acted on. Jumpable entities are kept
 * as they are, and schedule entities lacking a time are sent through the semantic time model. The
 * model is initialised once per call, then each pending schedule name is processed. Names it
 * cannot parse, or whose no-time date check fails, are dropped; the rest get their parsed time
 * written back onto the caller's entity.
 */
package com.coloros.translate.engine.callsummary

import android.content.Context
import com.coloros.accessibilityassistant.aikit.common.utils.LogUtils
import com.coloros.translate.engine.callsummary.data.Entity
import com.oplus.note.semantic.ssa.api.SemanticFactory

object SummaryUtils {

    private const val TAG = "SummaryUtils"

    /**
     * 如果实体类型为时间，进行筛选，将包含时间信息的实体加到 List 中
     * 其他类型的实体先直接加入 List，都跳转
     */
    @JvmStatic
    fun handleScheduleEntity(context: Context, entityList: List<Entity>?): List<Entity>? {
        // Null or empty input returns null rather than an empty list, so callers must handle null.
        if (entityList.isNullOrEmpty()) {
            LogUtils.w(TAG, "handleScheduleEntity: no entity")
            return null
        }

        val handledEntities = ArrayList<Entity>()
        val scheduleEntities = ArrayList<Entity>()
        // Walks backwards, so kept entities come out in reverse input order, with processed
        // schedule entities appended after all others.
        for(entity in entityList.size - 1 downTo 0) {
            val item = entityList[entity]
            when {
                // 带有时间信息的实体跳转
                item.type == Entity.SCHEDULE && item.scheduleTime == null -> {
                    scheduleEntities.add(item)
                }
                // Schedule entities that already carry a scheduleTime reach here and are kept,
                // since SCHEDULE is a jumpable type.
                item.entityJumpable() -> {
                    handledEntities.add(item)
                }
                else -> {
                    LogUtils.d(TAG, "handleScheduleEntity: no match entity ${item.type}")
                }
            }
        }

        if (scheduleEntities.isEmpty()) {
            LogUtils.d(TAG, "handleScheduleEntity: no date entity")
            return handledEntities
        }
        val initModel = SemanticFactory.get()?.initModel(context)
        LogUtils.d(TAG, "handleScheduleEntity: initModel = $initModel, scheduleEntities = ${scheduleEntities.size}")
        // A null factory or failed initialisation returns only the directly kept entities; every
        // untimed schedule entity is discarded.
        if (initModel != true) {
            return handledEntities
        }
        var removeCount = 0
        for (scheduleEntity in scheduleEntities) {
            val semanticTime = SemanticFactory.get()?.process(context, scheduleEntity.name)
            LogUtils.d(TAG, "handleScheduleEntity: entities.forEach ${scheduleEntity.name}, semantic = $semanticTime")
            if (semanticTime == null) {
                // Unparseable names are counted and dropped.
                removeCount++
                continue
            }
            val noTimeDateValid = semanticTime.isNoTimeDateValid()
            // Stored as the string form of the converted date's time value.
            val scheduleTime = semanticTime.translate2Date().time.toString()
            val timeInitialed = semanticTime.timeInitialed
            LogUtils.d(TAG, "handleScheduleEntity: noTimeDateValid = $noTimeDateValid, scheduleTime = $scheduleTime, timeInitialed = $timeInitialed")
            if (!noTimeDateValid) {
                removeCount++
                continue
            }
            // Mutates the caller's entity in place; if the model reports the time part as
            // uninitialised, the type becomes NO_TIME_SCHEDULE.
            scheduleEntity.scheduleTime = scheduleTime
            if (!timeInitialed) {
                scheduleEntity.type = Entity.NO_TIME_SCHEDULE
            }
            handledEntities.add(scheduleEntity)
        }
        LogUtils.d(TAG, "handleScheduleEntity: removeCount = $removeCount")
        return handledEntities
    }

}
