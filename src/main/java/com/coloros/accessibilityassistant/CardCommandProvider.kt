/*
 * Content provider used only as a command entry for a card. All query and write methods return
 * null or 0. A call() with method "onStartClick" is posted to the main thread, where it first
 * sends an exited event through SeedlingTool and then starts subtitles, unless they are already
 * showing or the overlay permission prompt appears. onCreate prepares SubtitleEnterProxyManager in
 * card mode.
 */
package com.coloros.accessibilityassistant

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.subtitle.SubtitleReporterOs14
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.oplus.pantanal.seedling.intelligent.IntelligentData
import com.oplus.pantanal.seedling.util.SeedlingTool
import org.json.JSONObject

/**
 * Card command provider
 */
class CardCommandProvider : ContentProvider() {
    companion object {
        private const val TAG = "CardCommandProvider"
        private const val CARD_START_CLICK_METHOD = "onStartClick"
        /**
         * Event code, name and payload keys sent with the exit event in collapseCardPanel.
         */
        private const val EVENT_CODE: Int = 20104
        private const val EVENT_NAME: String = "INTENT"
        private const val INTENT_ID = 20121001
        private const val KEY_INTENT_ID = "intent_id"
        private const val KEY_POLICY_NAME = "policy_name"
        private const val CARD_POLICY_NAME = "CAPTION_TRANSCRIPTION"
        private const val KEY_IS_EXITED = "is_exited"
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        AppLog.debug(TAG, "call:$method")
        // The work is posted and call() returns at once with the superclass result, so the caller
        // gets no answer about whether subtitles started.
        ThreadUtils.postToMain {
            // Any other method name is only logged.
            when (method) {
                CARD_START_CLICK_METHOD -> {
                    // The card exit event is sent first, even when the checks below return early.
                    collapseCardPanel()
                    if (SubtitleViewManager.instance.isRealShow()) {
                        AppLog.debug(TAG, "getRealShow()")
                        return@postToMain
                    }
                    if (SubtitleEnterProxyManager.instance.showOverlayPermissionIfNeeded()) {
                        AppLog.debug(TAG, "showOpenOverlaySwitchDialog()")
                        return@postToMain
                    }
                    SubtitleEnterProxyManager.instance.startRunning(true, true, false)
                    // Source "3" marks the card entry, while the tile reports "2".
                    SubtitleReporterOs14.reportSubtitleEnter("3",
                        isStart = true)
                }
            }
        }
        // ContentProvider.call returns null by default.
        return super.call(method, arg, extras)
    }

    override fun onCreate(): Boolean {
        AppLog.debug(TAG, "onCreate")
        // Passes true, unlike the tile service, which calls onCreate() with no argument.
        SubtitleEnterProxyManager.instance.onCreate(true)
        return true
    }

    private fun collapseCardPanel() {
        val curTime = System.currentTimeMillis()
        val jsonObject = JSONObject()
        jsonObject.put(KEY_INTENT_ID, INTENT_ID)
        jsonObject.put(KEY_POLICY_NAME, CARD_POLICY_NAME)
        // The payload becomes
        // {"intent_id":20121001,"policy_name":"CAPTION_TRANSCRIPTION","is_exited":true}, stamped
        // with the current time.
        jsonObject.put(KEY_IS_EXITED, true)

        val intelligentData = IntelligentData(curTime, EVENT_CODE, EVENT_NAME, jsonObject)
        // A failed update is logged and does not stop the subtitle start that follows.
        kotlin.runCatching {
            SeedlingTool.updateIntelligentData(AccessibilityApplication.getInstance(),
                intelligentData)
        }.getOrElse {
            AppLog.debug(TAG, "collapseCardPanel:${it.message}")
        }
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }
}
