/*
 * Handles results from the note-install dialog for the summary card. A successful install removes
 * the install message, and a failed one shows the note-not-installed save-failed title. When the
 * note app is detected, it retries the summary and then resets the error code.
 */
package com.coloros.accessibilityassistant.subtitle.callsummary

import com.coloros.accessibilityassistant.utils.InstallNoteDialog

/**
 * 去记事安装交互相关监听
 *
 */
class InstallNoteListener(private val view: CallingSummaryCardProxyView) : InstallNoteDialog.Callback2 {
    /**
     * @param isSuccess 是否安装成功
     */
    override fun onInstallResult(isSuccess: Boolean) {
        view.run {
            if (isSuccess) {
                // 安装成功
                callUIStatus.removeInstallMsg()
            } else {
                // 安装失败
                callUIStatus.sendSummarySaveFail(com.coloros.accessibilityassistant.common.R.string.call_summary_note_not_install_title)
            }
        }
    }

    override fun onNoteDetected() {
        // 重新尝试总结
        view.installRetrySummary()
        // 重置数据
        view.callUIStatus.errorCode = 0
    }
}
