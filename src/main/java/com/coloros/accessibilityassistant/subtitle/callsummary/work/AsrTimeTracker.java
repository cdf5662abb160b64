/*
 * Keeps the timing for one recognition session: each time point is a pair of wall-clock
 * milliseconds and SystemClock.elapsedRealtime, and durations are always taken from the elapsed
 * half, so changes to the wall clock don't affect them. cacheStartTime opens a session and clears
 * the recording start and the end duration, so it has to run before cacheRecordStartTime and
 * cacheEndDuration. Those two then keep their first value until the next cacheStartTime.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary.work;

import android.os.SystemClock;

import com.coloros.accessibilityassistant.utils.AppLog;

import kotlin.Pair;

/**
 * 计时工具：
 * - startTime: 开始时间（Pair<wall, elapsed>）
 * - recordStartTime: 录音开始时间（Pair<wall, elapsed>）
 * - pauseElapsed: 暂停开始的 elapsedRealtime
 * - endDuration: 结束时相对 startTime 的时长
 */
public final class AsrTimeTracker {
    private Pair<Long, Long> startTime;
    private Pair<Long, Long> recordStartTime;
    private long pauseElapsed = 0;
    private long endDuration = 0; // 单位ms，结束时相对 startTime 的时长

    /**
     * 缓存结束时相对 startTime 的时长，只在尚未缓存时计算
     */
    public void cacheEndDuration() {
        // A zero value means nothing is cached yet. For example, a start elapsed of 10000 and a
        // current elapsed of 25000 give 15000 ms, and later calls keep that value.
        if (endDuration == 0) {
            long currentElapsed = SystemClock.elapsedRealtime();
            long startElapsed = startTime != null ? startTime.getSecond() : 0;
            endDuration = (currentElapsed - startElapsed);
        }
        AppLog.Companion.debug("AsrWorkManager", "cacheCurrentEndTime endDuration:" + endDuration);
    }

    /**
     * 缓存录音开始的时间点，只记录第一次
     */
    public void cacheRecordStartTime() {
        if (recordStartTime == null) {
            recordStartTime = new Pair<>(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        }
        AppLog.Companion.debug("AsrWorkManager", "cacheRecordStartTime recordStartTime " + recordStartTime);
    }

    /**
     * 暂停计时时记录当前 elapsed
     */
    public void cachePauseTime() {
        // 仅标记暂停开始的真实时刻
        pauseElapsed = SystemClock.elapsedRealtime();
    }

    /**
     * 缓存开始的时间点
     */
    public void cacheStartTime() {
        startTime = new Pair<>(System.currentTimeMillis(), SystemClock.elapsedRealtime());
        // 重置录音开始时间与结束时长
        recordStartTime = null;
        endDuration = 0;
        AppLog.Companion.debug("AsrWorkManager", "cacheStartTime startTime  " + startTime);
    }

    /**
     * Counts from the most recent cachePauseTime call, since each call moves that mark.
     */
    public long getPauseDuration() {
        // 暂停时长 = 当前时刻 - 暂停开始时刻
        return SystemClock.elapsedRealtime() - pauseElapsed;
    }

    public long getEndDuration() { return endDuration; }

    /**
     * 获取开始时间（毫秒），优先使用录音开始时间
     */
    public long getStartMillis() {
        // The recording start wins over the session start, and 0 means neither has been cached.
        if (recordStartTime != null) return recordStartTime.getFirst();
        if (startTime != null) return startTime.getFirst();
        return 0L;
    }

    /**
     * Uses the same priority as getStartMillis, but reads the elapsed clock.
     */
    public long getStartElapsed() {
        if (recordStartTime != null) return recordStartTime.getSecond();
        if (startTime != null) return startTime.getSecond();
        return 0L;
    }

    /**
     * Unlike getStartMillis, this ignores the recording start and falls back to the current time
     * rather than 0.
     */
    public long getStartWallTime() { return startTime != null ? startTime.getFirst() : System.currentTimeMillis(); }
}
