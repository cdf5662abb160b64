package com.coloros.accessibilityassistant.subtitle.callsummary.settings

import androidx.lifecycle.MutableLiveData
import com.coloros.accessibilityassistant.base.BaseViewModel
import com.coloros.accessibilityassistant.subtitle.callsummary.util.SettingUtils
import com.coloros.accessibilityassistant.utils.ThreadUtils

/**
 * AI 通话设置页面的数据：摘要开关状态、设备是否支持，以及页面重建后仍要保留的一次性标记
 */
class SubtitleViewListener : BaseViewModel() {

    /**
     * Summary switch state as the settings read it; posted from any thread.
     */
    val summaryEnable = MutableLiveData<Boolean>()

    val deviceSupportSummary = MutableLiveData<Boolean>()

    // One-shot page actions: each starts pending and is cleared once done, so a recreated page
    // does not repeat it. A showing privacy dialog sets needShowPrivacy again.
    private var searchPending = true
    private var highlightPending = true
    private var needShowPrivacy = false
    private var needOpenSwitch = true

    fun canHandleSearch(): Boolean = searchPending

    fun setSearchHandled(pending: Boolean) {
        searchPending = pending
    }

    fun isHighlightPending(): Boolean = highlightPending

    fun setHighlightPending(pending: Boolean) {
        highlightPending = pending
    }

    fun isNeedShowPrivacy(): Boolean = needShowPrivacy

    fun setNeedShowPrivacy(need: Boolean) {
        needShowPrivacy = need
    }

    fun onPrivacyDialogShowChanged(isShowing: Boolean) {
        needShowPrivacy = isShowing
    }

    fun isNeedOpenSwitch(): Boolean = needOpenSwitch

    fun setNeedOpenSwitch(need: Boolean) {
        needOpenSwitch = need
    }

    fun isCallSummaryOpen(): Boolean = SettingUtils.getCallSummarySwitchStatus()

    /**
     * Reads the switch off the main thread, since it queries the AI unit.
     */
    fun updateSwitchStatus() {
        ThreadUtils.executeOnPool { summaryEnable.postValue(isCallSummaryOpen()) }
    }

    fun refreshEnableState() {
        updateSwitchStatus()
    }

    fun queryDeviceSupportSummary() {
        ThreadUtils.executeOnPool { deviceSupportSummary.postValue(SettingUtils.isCallSummarySupported()) }
    }
}
