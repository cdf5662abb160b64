/*
 * Persists the assistant's settings and counters in one SharedPreferences file named
 * accessibility_config, and exposes each key as a static getter, setter or property so Java
 * callers can reach them without the object instance. Every access fetches the preferences again
 * through getPreferences. When that returns null, reads fall back to the per-key default and
 * writes are skipped without error. Writes use apply, so later reads see the new value at once
 * while the disk write happens in the background.
 */
package com.coloros.accessibilityassistant.utils

import android.content.SharedPreferences

/**
 * 统一管理无障碍助手的SharedPreferences配置
 */
object ConfigPrefs {

  @JvmStatic
  private fun getPreferences(): SharedPreferences? {
    // The result is nullable, and every member below reaches it through safe calls, with an elvis
    // default on reads, instead of failing.
    return PreferenceStore.getSharedPreferences("accessibility_config")
  }

  @JvmStatic
  fun getSubtitleElpSwitch(): Int {
    // A value of -1 means the key was never written. setSubtitleElpSwitchEnabled stores 1 or 0
    // under this same key, so after enabling, this returns 1.
    return getPreferences()?.getInt("subtitle_elp_switch", -1) ?: -1
  }

  @JvmStatic
  var sceneServiceUpdateConfig: Int
    get() = getPreferences()?.getInt("call_sceneservice_update_config", 0) ?: 0
    set(value) {
      getPreferences()?.edit()?.putInt("call_sceneservice_update_config", value)?.apply()
    }

  @JvmStatic
  var voiceType: Int
    get() = getPreferences()?.getInt("voice_type", 0) ?: 0
    set(value) {
      getPreferences()?.edit()?.putInt("voice_type", value)?.apply()
    }

  @JvmStatic
  var languageType: Int
    get() = getPreferences()?.getInt("language_type", 0) ?: 0
    set(value) {
      getPreferences()?.edit()?.putInt("language_type", value)?.apply()
    }

  @JvmStatic
  var statementType: Boolean
    get() = getPreferences()?.getBoolean("statement_type", true) ?: true
    set(value) {
      getPreferences()?.edit()?.putBoolean("statement_type", value)?.apply()
    }

  @JvmStatic
  fun getStaticStatisticsTime(): String? {
    // This can return null when the preferences are unavailable, because no elvis default is
    // applied here.
    return getPreferences()?.getString("static_statistics_time", "")
  }

  @JvmStatic
  fun setStaticStatisticsTime(value: String) {
    getPreferences()?.edit()?.putString("static_statistics_time", value)?.apply()
  }

  @JvmStatic
  val historyTime: Long
    get() = getPreferences()?.getLong("history_time", 0L) ?: 0L

  @JvmStatic
  fun setSubtitleElpSwitch(value: Int) {
    getPreferences()?.edit()?.putInt("subtitle_elp_switch", value)?.apply()
  }

  /**
   * @return true 恒定返回
   */
  @JvmStatic
  val isSupported: Boolean
    get() = true

  @JvmStatic
  fun getSubtitleSwitch(): Boolean = getPreferences()?.getBoolean("subtitle_switch", false) ?: false

  @JvmStatic
  fun setSubtitleSwitch(value: Boolean) {
    getPreferences()?.edit()?.putBoolean("subtitle_switch", value)?.apply()
  }

  /**
   * 设置 Accessibility 精准字幕开关状态。
   *
   * @param on true 开启 false 关闭
   */
  @JvmStatic
  fun setSubtitleElpSwitchEnabled(on: Boolean) {
    getPreferences()?.edit()?.putInt("subtitle_elp_switch",
        if (on) 1 else 0)?.apply()
  }

  @JvmStatic
  var lastThirdSummaryCardTime: Long
    get() = getPreferences()?.getLong("last_third_summary_card_time_v1", 0L) ?: 0L
    set(value) {
      getPreferences()?.edit()?.putLong("last_third_summary_card_time_v1", value)?.apply()
    }

  @JvmStatic
  var cardHowManyShow: Int
    get() = getPreferences()?.getInt("card_how_many_show_v1", 0) ?: 0
    set(value) {
      getPreferences()?.edit()?.putInt("card_how_many_show_v1", value)?.apply()
    }

  @JvmStatic
  fun initHistoryTime() {
    // Write-once guard: the first call stores the current epoch time in milliseconds. Any later
    // call sees a positive historyTime and returns, so the recorded time is never moved forward.
    if (this.historyTime > 0) {
      return
    }
    getPreferences()?.edit()?.putLong("history_time", System.currentTimeMillis())?.apply()
  }
}
