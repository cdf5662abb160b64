package com.coloros.accessibilityassistant.subtitle.view

import android.content.res.Configuration
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.SubtitleDataPool
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.GlobalSubtitleServiceProxy
import com.coloros.accessibilityassistant.subtitle.note.SubtitleNoteSaver
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import java.util.concurrent.ConcurrentHashMap

/**
 * 退出字幕时询问是否将字幕文本保存到便签，每个 callId 一个
 */
class ExitSpeechTextDialog private constructor(private val callId: String?) {

    companion object {
        private const val TAG = "ExitSpeechTextDialog"

        private val dialogs = ConcurrentHashMap<String, ExitSpeechTextDialog>()

        /** A null call id gets a dialog that is not kept. */
        fun getDialog(callId: String?): ExitSpeechTextDialog {
            if (callId == null) {
                return ExitSpeechTextDialog(null)
            }
            return dialogs.getOrPut(callId) { ExitSpeechTextDialog(callId) }
        }

        fun clearData(callId: String?) {
            callId ?: return
            dialogs.remove(callId)?.dismiss()
        }
    }

    private var dialog: AlertDialog? = null

    private var results: List<SubtitleItem> = emptyList()

    private var onClosed: (() -> Unit)? = null

    /**
     * Asks whether to save the current subtitles; with none, nothing is shown.
     */
    fun show() {
        val content = SubtitleDataPool.getInstance(callId)?.getResultContent(true).orEmpty()
        if (content.isEmpty()) {
            AppLog.info(TAG, "show: no content")
            return
        }
        results = content
        showDialog()
    }

    fun dismiss() {
        dialog?.dismiss()
        dialog = null
    }

    /** A showing dialog is rebuilt for the new configuration. */
    fun onConfigurationChanged(newConfig: Configuration) {
        if (dialog?.isShowing == true) {
            dismiss()
            showDialog()
        }
    }

    /**
     * Called when a subtitle stops with results: offers to save them, then ends the subtitle.
     */
    fun dealWithExportToNote(results: List<SubtitleItem>, args: Bundle?) {
        AppLog.debug(TAG, "dealWithExportToNote: ${results.size}, args = $args")
        this.results = results
        onClosed = { GlobalSubtitleServiceProxy.instance.getBinder().onSubtitleEnd(callId) }
        showDialog()
    }

    /**
     * The close button of a subtitle: the subtitle stops, and its text may be saved.
     */
    fun clickSubtitleClose(extras: Bundle?, callback: GlobalSubtitleServiceProxy.SubtitleCallback?) {
        AppLog.debug(TAG, "clickSubtitleClose: $extras")
        results = SubtitleDataPool.getInstance(callId)?.getResultContent(true).orEmpty()
        onClosed = { callback?.onSubtitleEnd(callId) }
        if (results.isEmpty()) {
            finish()
        } else {
            ThreadUtils.postToMain { showDialog() }
        }
    }

    private fun finish() {
        onClosed?.invoke()
        onClosed = null
    }

    private fun showDialog() {
        dismiss()
        val context = AccessibilityApplication.getAppContext()
        val builder = COUIAlertDialogBuilder(context, com.support.dialog.R.style.COUIAlertDialog_Custom)
        builder.setTitle(R.string.dialog_save_subtitle_to_note_title)
        builder.setPositiveButton(R.string.save) { _, _ ->
            val saver = SubtitleNoteSaver(results)
            saver.finishCallback = { finish() }
            saver.saveToNote(context)
        }
        builder.setNegativeButton(R.string.cancel) { _, _ -> finish() }
        // Without an activity the dialog needs a system window type to be shown
        builder.setWindowType(2314)
        dialog = builder.show()
    }
}
