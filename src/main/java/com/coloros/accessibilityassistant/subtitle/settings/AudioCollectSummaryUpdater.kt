/*
 * Shows formatTimes(collectNum) as the preference summary, and writes nothing when
 * collectionNumPref is null.
 */
package com.coloros.accessibilityassistant.subtitle.settings

/**
 * 音频采集摘要更新器。
 * 在主线程中刷新音频采集次数摘要文本。
 */
internal fun CollectPersonalInfoDisplayFragment.AudioCollectSummaryUpdater(
    collectNum: Int
) {
    collectionNumPref?.summary = formatTimes(collectNum)
}
