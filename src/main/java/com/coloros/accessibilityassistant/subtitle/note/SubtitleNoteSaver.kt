/*
 * Saves a list of subtitle items as notes through a content provider and reports the outcome
 * through callbacks. saveToNote holds the context weakly and calls checkAndSave. checkAndSave
 * checks that the note app is installed and that no save is running, sets savingFlag, registers
 * the saver with NoteSaveDataQueryManager, fires the load callback on a pool thread, then posts
 * runSaveTask. The queued task formats the items with NoteDataTransform, inserts one note per
 * content chunk in insertNotes, and passes (success, localId) back on a pool thread. It then
 * clears savingFlag and unregisters the saver. If the note app is missing or lacks support, an
 * install dialog is shown instead.
 */
package com.coloros.accessibilityassistant.subtitle.note

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import com.coloros.accessibilityassistant.repository.NoteSaveDataQueryManager
import com.coloros.accessibilityassistant.repository.SubtitleItem
import com.coloros.accessibilityassistant.subtitle.SubtitleReporter
import com.coloros.accessibilityassistant.subtitle.SubtitleViewManager
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.NoteUtils
import com.coloros.accessibilityassistant.utils.PreferenceStore
import com.coloros.accessibilityassistant.utils.ThreadUtils
import com.garberex.appcompat.dialog.COUIAlertDialogBuilder
import com.garberex.appcompat.theme.COUIThemeOverlay
import ui.compat.ThemeResources
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Each instance saves the item list it was built with, and keeps one dialog and one in-flight flag
 * of its own.
 */
class SubtitleNoteSaver(mTransResult: List<SubtitleItem>) {

    private var transResult: List<SubtitleItem> = emptyList()
    private var autoOpenGuide = PreferenceStore.getBoolean("auto_open_subtitle_guide", false)
    private var dialog: AlertDialog? = null
    /**
     * Set by checkAndSave before a save is queued, and cleared when the queued task ends or when
     * picture-text insertion turns out to be unsupported; while set, further saveToNote calls are
     * ignored.
     */
    private val savingFlag: AtomicBoolean = AtomicBoolean()

    /**
     * Passed with each chunk's index to NoteUtils.buildTitle, so it must be set before saveToNote
     * to affect the note titles.
     */
    var titlePrefix = ""
    /**
     * Only this class can assign it, and init always does; it gets false for every failure and for
     * the install prompt, and true after a successful insert.
     */
    var resultCallback: ((Boolean) -> Unit)? = null
        private set
    /**
     * Receives the localId of the last note inserted when every chunk succeeded.
     */
    var localIdCallback: ((String) -> Unit)? = null
    var errorCallback: (() -> Unit)? = null
    /**
     * Runs on a pool thread when a save is first queued, before any note is inserted.
     */
    var finishCallback: (() -> Unit)? = null

    init {
        transResult = mTransResult
        // The pages that show the subtitles (the split page) are told each save's outcome
        resultCallback = { saved -> SubtitleViewManager.instance.observers().forEach { it.onSaveNoteSuccess(saved) } }
    }

    val isSaving: Boolean
        get() = savingFlag.get()

    fun dismissDialog() {
        dialog?.dismiss()
    }

    /**
     * Dismisses any dialog it showed before, so at most one install dialog from this saver stays
     * open.
     */
    private fun showInstallDialog(
            context: Context,
            title: String,
            msg: String) {
        dialog?.dismiss()
        // The theme wrapper receives the dialog theme and then the overlays, and the builder
        // inflates from that wrapper.
        val themeWrapper = ContextThemeWrapper(context, R.style.ThemeDialogAlert)
        themeWrapper.setTheme(R.style.ThemeDialogAlert)
        COUIThemeOverlay.getInstance().applyThemeOverlays(themeWrapper)
        val builder: COUIAlertDialogBuilder = COUIAlertDialogBuilder(
                themeWrapper, com.support.dialog.R.style.COUIAlertDialog_Custom)
        builder.setTitle(title)
        builder.setCustomDrawable(ThemeResources.getDrawable(context, R.drawable.note_icon_svg))
        builder.setCustomMessage(msg)
        builder.setPositiveButton(
                R.string.install,
                { di, i ->
                    jumpToAppRecover()
                })
        builder.setNegativeButton(
                R.string.action_cancel,
                { di, i ->
                    // Only closes the dialog
                })
        if (context !is Activity) {
            // Without an activity the dialog needs a system window type to be shown
            builder.setWindowType(2314)
        }
        // Kept so that dismissDialog and the next showInstallDialog call can close it.
        dialog = builder.show()
    }

    /**
     * Expects savingFlag to be set and the saver to be registered. It re-checks picture-text
     * support on the queue thread, because the app may change between check and run.
     */
    private fun runSaveTask(
            noteInstallCallBack: ((String, String) -> Unit),
            loadCallBack: (() -> Unit),
            result: List<SubtitleItem>,
            saveCallBack: ((Boolean, String) -> Unit)
    ) {
        NoteSaveDataQueryManager.postTask {
            try {
                if (!NoteUtils.isSupportInsertPicTextNote()) {
                    ThreadUtils.postToMain {
                        val title =
                                AccessibilityApplication.sContext.getString(R.string.note_update_dialog_title)
                        val content =
                                AccessibilityApplication.sContext.getString(R.string.note_update_dialog_content_new)
                        noteInstallCallBack.invoke(title, content)
                    }
                } else {
                    ThreadUtils.executeOnPool {
                        loadCallBack.invoke()
                    }
                    // Inserts on the queue thread, blocking it until the provider has answered for
                    // every chunk.
                    val insertResult = insertNotes(result)
                    ThreadUtils.executeOnPool {
                        // insertNotes returns (localId, success), so the pair is swapped here to
                        // match saveCallBack's (success, localId) order.
                        saveCallBack.invoke(insertResult.second, insertResult.first)
                    }
                }
            } catch (e: Throwable) {
                // Any error, provider errors included, is reported as a failed save with an empty
                // id.
                AppLog.info("NoteSaveData", "saveSubtitleToNote(), error :" + e.message)
                ThreadUtils.executeOnPool {
                    saveCallBack.invoke(false, "")
                }
            }

            // Placed after try/catch so both success and failure let a later saveToNote start a
            // new save.
            savingFlag.set(false)
            NoteSaveDataQueryManager.removeData(this)
        }
    }

    /**
     * Shows the update prompt from the main thread and unregisters the saver; the caller has
     * already cleared savingFlag.
     */
    private fun notifyNotInstalled(noteInstallCallBack: ((String, String) -> Unit)) {
        val title = AccessibilityApplication.sContext.getString(R.string.note_update_dialog_title)
        val content =
                AccessibilityApplication.sContext.getString(R.string.note_update_dialog_content_new)
        noteInstallCallBack.invoke(title, content)
        NoteSaveDataQueryManager.removeData(this)
    }

    private fun invokeLoadCallback(loadCallBack: (() -> Unit)) {
        loadCallBack.invoke()
    }

    /**
     * Picks rich HTML or picture-text formatting from what the note app supports, and inserts each
     * chunk as its own note. The loop stops at the first failure. For example, with three chunks
     * where the second insert fails, the first note stays saved, the third is never tried, and
     * ("", false) is returned. An empty content list returns ("", true).
     */
    private fun insertNotes(result: List<SubtitleItem>): Pair<String, Boolean> {
        val supportRichHtmlInsert = NoteUtils.isSupportRichHtmlInsert()
        val (contentList, elapsedIdList) = if (supportRichHtmlInsert) {
            NoteDataTransform.formatRichTextContent(result)
        } else {
            NoteDataTransform.formatPicTextContent(result)
        }
        var localId = ""
        var success = true
        // Multi-part state is passed to buildTitle so that split notes can be told apart.
        val isMultiPart = contentList.size > 1

        for ((index, content) in contentList.withIndex()) {
            val value = ContentValues().apply {
                put("package_name", "com.coloros.accessibilityassistant")
                put("title", NoteUtils.buildTitle(titlePrefix, isMultiPart, index))
                if (supportRichHtmlInsert) {
                    put("html_content", content)
                } else {
                    put("content", content)
                }
            }

            val noteContentUri = Uri.parse("content://com.nearme.note/text_note")
            val contentResolver = AccessibilityApplication.sContext.contentResolver
            val uri = contentResolver.insert(noteContentUri, value)

            // Only a non-null uri whose result parameter is exactly "success" counts; a null uri
            // is a failure with an empty message.
            if (uri != null && "success" == uri.getQueryParameter("result")) {
                localId = uri.getQueryParameter("localId") ?: ""
            } else {
                val errorMessage = uri?.getQueryParameter("message") ?: ""
                success = false
                localId = ""
                AppLog.debug("NoteSaveData", "saveSubtitleToNote(), error message :$errorMessage")
            }

            AppLog.info("NoteSaveData", "saveSubtitleToNote(), success :$success localId:$localId")

            if (!success) {
                break
            }
        }

        // Reported whether or not the inserts succeeded.
        SubtitleReporter.reportSaveNotePicNum(elapsedIdList.size.toString())
        return Pair(localId, success)
    }
    /**
     * Opens the list activity of another package by explicit package and action. NEW_TASK is
     * needed because it starts from the application context. A failure is only logged.
     */
    private fun jumpToAppRecover() {
        AppLog.debug("NoteSaveData", "jumpAppRecoverList,error")

        try {
            val intent = Intent("com.oplus.apprecover.APPRECOVER_DISPLAY_LIST")
            intent.putExtra("fromPkg", "com.coloros.accessibilityassistant")
            intent.setPackage("com.oplus.apprecover")
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            AccessibilityApplication.sContext.startActivity(intent)
        } catch (e: Throwable) {
            AppLog.error("NoteSaveData", "jumpAppRecoverList,error")
        }
    }

    /**
     * The checks run in this order: note app installed, then save already running, then start the
     * save. The first check that matches decides which path is taken.
     */
    private fun checkAndSave(
            result: List<SubtitleItem>,
            noteInstallCallBack: ((String, String) -> Unit),
            saveCallBack: ((Boolean, String) -> Unit),
            loadCallBack: (() -> Unit)) {
        if (!NoteUtils.isNoteInstalled(AccessibilityApplication.sContext)) {
            val title =
                    AccessibilityApplication.sContext.getString(R.string.note_install_dialog_title)
            val content =
                    AccessibilityApplication.sContext.getString(R.string.note_install_dialog_content_new)
            noteInstallCallBack.invoke(title, content)
            AppLog.debug("NoteSaveData", "saveSubtitleToNote(), not install")
            NoteSaveDataQueryManager.removeData(this)
        } else if (savingFlag.get()) {
            AppLog.debug("NoteSaveData", "saveSubtitleToNote()")
            NoteSaveDataQueryManager.removeData(this)
        } else {
            savingFlag.set(true)
            NoteSaveDataQueryManager.insertData(this)
            if (!NoteUtils.isSupportInsertPicTextNote()) {
                // Cleared here because no queued task will run to clear it.
                savingFlag.set(false)
                ThreadUtils.postToMain {
                    notifyNotInstalled(noteInstallCallBack)
                }
            } else {
                ThreadUtils.executeOnPool {
                    invokeLoadCallback(loadCallBack)
                }
                NoteSaveDataQueryManager.postTask {
                    runSaveTask(noteInstallCallBack, {}, result, saveCallBack)
                }
            }
        }
    }

    /**
     * Holds the context weakly. If it has been collected before an install prompt is needed, no
     * dialog appears, but resultCallback still gets false.
     */
    fun saveToNote(context: Context) {
        val activityRef = WeakReference(context)
        checkAndSave(
                transResult,
                noteInstallCallBack = { title, content ->
                    resultCallback?.invoke(false)
                    activityRef.get()?.let { context ->
                        showInstallDialog(context, title, content)
                    }
                }, saveCallBack = { success, localId ->
            AppLog.debug("NoteSaveData", "saveToNote:success = $success")
            if (success) {
                // On success, observers are told first, then the shared last id is updated, then
                // the id is handed to localIdCallback.
                resultCallback?.invoke(true)
                updateLastLocalId(localId)
                localIdCallback?.invoke(localId)
            } else {
                resultCallback?.invoke(false)
                errorCallback?.invoke()
            }
        },
                loadCallBack = {
                    finishCallback?.invoke()
                })
    }

    companion object {
        /**
         * Shared by all instances, so it holds the id from whichever saver succeeded most
         * recently.
         */
        private var lastLocalId = ""

        fun updateLastLocalId(newId: String) {
            lastLocalId = newId
        }
    }
}
