/*
 * Shows formatItemCount(collectNum), not formatTimes, as the preference summary, and writes
 * nothing when collectionNumPref is null.
 */
package com.coloros.accessibilityassistant.subtitle.settings

/**
 * 反馈采集摘要更新器。
 * 在主线程中刷新反馈采集次数摘要文本。
 */
internal fun CollectPersonalInfoDisplayFragment.FeedbackCollectSummaryUpdater(
    collectNum: Int
) {
    collectionNumPref?.summary = formatItemCount(collectNum)
}
