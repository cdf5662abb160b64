/*
 * Holds subtitle settings state. It exposes two flows from the shared SubtitleStyle instance and
 * passes switch reads and writes straight to SubtitlePrefDb, keeping no state of its own.
 */
package com.coloros.accessibilityassistant.subtitle.settings

import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.repository.SubtitlePrefDb
import com.coloros.accessibilityassistant.repository.SubtitleStyle

class SubtitleSettingsViewModel : BaseViewModel() {

    /**
     * Despite the name, this is the shared style's font-size flow.
     */
    val stateFlow = SubtitleStyle.instance.fontSizeFlow
    /**
     * Likewise, this is the alpha flow of the same style instance.
     */
    val prefFlow = SubtitleStyle.instance.alphaFlow

    /**
     * 查询实时字幕开关
     *
     * @return 是否开起
     */
    fun isSubtitleEnabled(): Boolean {
        // Answers from the special-mode flag.
        return SubtitlePrefDb.isSpecialModeEnabled()
    }

    /**
     * 保存字幕相关设置
     */
    fun saveSubtitleParams(fontSize: Int, alpha: Float) {
        SubtitlePrefDb.setSubtitleFontSize(fontSize)
        SubtitlePrefDb.setBackgroundAlpha(alpha)
    }

    /**
     * 设置字幕生效
     */
    fun setDisplayFlag(enabled: Boolean) {
        SubtitlePrefDb.setSystemSwitch(enabled)
    }
}
