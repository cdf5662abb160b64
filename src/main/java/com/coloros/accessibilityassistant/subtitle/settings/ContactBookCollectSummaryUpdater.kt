/*
 * Shows formatTimes(collectNum) as the preference summary, and writes nothing when
 * collectionNumPref is null.
 */
package com.coloros.accessibilityassistant.subtitle.settings

/**
 * 通讯录采集摘要更新器。
 * 在主线程中刷新通讯录采集次数摘要文本。
 */
internal fun CollectPersonalInfoDisplayFragment.ContactBookCollectSummaryUpdater(
    collectNum: Int
) {
    collectionNumPref?.summary = formatTimes(collectNum)
}
