/*
 * Runs a single delayed callback on the main thread and tells a listener whether it fired or was
 * cancelled. restart goes through start, which cancels any pending run first. A restart while
 * running therefore yields onTimerCancelled, followed by a fresh full delay. isRunning shows
 * whether a post is pending, and both the fired runnable and cancel clear it.
 */
package com.coloros.accessibilityassistant.utils

import android.os.Handler
import android.os.Looper

class DelayTimer private constructor(
    private var timerId: String,
    private val delayMillis: Long,
    private val listener: TimerListener?
) {

  private lateinit var timerRunnable: Runnable
  private val handler = Handler(Looper.getMainLooper())

  private var isRunning = false

  init {
    initRunnable()
  }

  interface TimerListener {
    fun onTimerFired(timerId: String)

    fun onTimerCancelled(timerId: String)
  }

  private fun initRunnable() {
    timerRunnable = Runnable {
      isRunning = false
      AppLog.debug(TAG, "计时器 $timerId 时间到，执行事件")
      listener?.onTimerFired(timerId)
    }
  }

  private fun start(timerId: String?) {
    // 如果计时器已经在运行，先取消
    cancel()

    this.timerId = timerId ?: "default_timer"

    // 开始新的计时
    handler.postDelayed(timerRunnable, delayMillis)
    isRunning = true
    AppLog.debug(TAG, "计时器 $timerId 开始，${delayMillis} 毫秒后执行事件")
  }

  /**
   * 取消当前计时
   */
  fun cancel() {
    if (isRunning) {
      handler.removeCallbacks(timerRunnable)
      isRunning = false
      AppLog.debug(TAG, "计时器 $timerId 已取消")
      // This is reached only when a run was pending, so calling cancel on an idle timer notifies
      // nobody.
      listener?.onTimerCancelled(timerId)
    }
  }

  /**
   * 检查计时器是否正在运行
   */
  fun isRunning(): Boolean = isRunning

  /**
   * 重新启动计时器
   */
  fun restart() {
    start(timerId)
  }

  companion object {

    private const val TAG = "DelayTimer"

    fun create(timerId: String, delayMillis: Long, listener: TimerListener?): DelayTimer {
      return DelayTimer(timerId, delayMillis, listener)
    }
  }
}
