/*
 * Declares the settings module's UI operations, which RouterServiceLocator.getRouter reaches by
 * casting the located module's UI interface. Most operations answer through lambdas rather than
 * return values, so a caller's work continues in successCallback or failedCallback.
 */
package router

import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.proxy.ModuleUiInterface
import settings.PrivacyPolicyCallback

/**
 * The settings module's UI side: authorisation, agreements, shortcut and subtitle/summary
 * switches.
 */
interface Router : ModuleUiInterface {
    /**
     * Failure codes arrive as an Int here and in applySubtitleSetting and
     * requestSubtitlePermission, and as a String in downloadAiUnit and showDownloadGuide.
     * checkLogin's failure carries nothing.
     */
    fun startAuthorize(successCallback: () -> Unit, failedCallback: (Int) -> Unit)
    fun applySubtitleSetting(type: Int, enable: Boolean, successCallback: () -> Unit, failedCallback: (Int) -> Unit)
    fun checkSummaryAgreement(callback: (Boolean) -> Unit)
    fun openAccessibilityAgreement(mContext: Context, newTask: Boolean)
    fun isSubtitleAvailable(): Boolean
    fun openUseAgreement(mContext: Context, newTask: Boolean)
    fun hasShortcut(): Boolean
    fun isSupportedDevice(): Boolean
    fun requestSubtitlePermission(successCallback: (Boolean) -> Unit, failedCallback: (Int) -> Unit)
    fun isSummaryEnabled(): Boolean
    fun createRecordNoticeIntent(callback: PrivacyPolicyCallback): Intent
    fun resetSummaryState()
    fun isSubtitlePrefEnabled(): Boolean
    fun isLoggedIn(): Boolean
    fun checkLogin(successCallback: () -> Unit, failedCallback: () -> Unit)
    fun downloadAiUnit(successCallback: () -> Unit, failedCallback: (String) -> Unit)
    fun markDownloadHandled()
    fun isOnRecordSummaryState(): Boolean
    fun isDownloadSuccess(): Boolean
    fun isUserInForeground(): Boolean
    /**
     * Returns the Intent to start at once, while the screen's answer comes later to callback as a
     * nullable Bundle, as with createRecordNoticeIntent.
     */
    fun buildSummaryIntent(callback: (Bundle?) -> Unit): Intent
    fun launchSummary(startMethod: () -> Unit)
    fun isConnected(): Boolean
    fun showDownloadGuide(messageId: Int, isPrivacyAvailable: Boolean, successCallback: () -> Unit, failedCallback: (String) -> Unit)
    fun finish()
}
