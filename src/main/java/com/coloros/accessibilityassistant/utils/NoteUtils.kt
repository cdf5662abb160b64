/*
 * Saves text results as notes through the Notes app's content provider, opens that app, and checks
 * which Notes features are installed. saveNotes stops early on an empty list or a missing Notes
 * app. It then has insertNotes build one title prefix, from the app name and the current time, and
 * insert each string as its own row. showSaveResultToast reports success when at least one
 * returned uri confirms a save. jumpToNote and startHomePageNote launch Notes. getFileUri and
 * grantNotePermission turn a local path into a FileProvider uri and grant another package read
 * access to it, and UriUtils forwards to them.
 */
package com.coloros.accessibilityassistant.utils

import android.app.Activity
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import android.view.View
import androidx.core.content.FileProvider
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.common.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

abstract class NoteUtils {

    companion object {
        private const val TAG = "NoteUtils"

        /**
         * Adds a one-based suffix only when several notes are saved together: "App" with index 0
         * gives "App-1", while with isMultiNotes false the index is ignored and "App" is returned.
         */
        fun buildTitle(appName: String, isMultiNotes: Boolean, noteIndex: Int): String {
            return appName + if (isMultiNotes) "-${noteIndex + 1}" else ""
        }

        /**
         * Reads the uri returned by the provider's insert. A note counts as saved only when the
         * result parameter is "success" and localId is non-empty. A null uri falls to the else
         * branch, logs a null message and returns false.
         */
        private fun isNoteSaved(uri: Uri?): Boolean {
            return if (uri?.getQueryParameter("result") == "success") {
                val localId = uri?.getQueryParameter("localId")
                AppLog.debug(TAG, "saveNote: localId = $localId")
                if (localId.isNullOrEmpty()) {
                    false
                } else {
                    true
                }
            } else {
                val errorMessage = uri?.getQueryParameter("message")
                AppLog.error(TAG, "saveSubtitleToNote(), error message: $errorMessage")
                false
            }
        }

        private fun insertNote(
            context: Context,
            appName: String,
            isMultiNotes: Boolean,
            noteIndex: Int,
            subtitle: String
        ): Boolean {
            // Each note becomes one row of package_name, title and content in the Notes provider's
            // text_note table.
            val uri = Uri.parse("content://com.coloros.note.notesprovider/text_note")
            val content = ContentValues().apply {
                put("package_name", context.packageName)
                put("title", buildTitle(appName, isMultiNotes, noteIndex))
                put("content", subtitle)
            }
            // Any throwable from the insert is logged and counted as not saved, so insertNotes
            // carries on with the remaining notes. A null content resolver yields a null uri and
            // also counts as not saved.
            try {
                val resultUri = context.contentResolver?.insert(uri, content)
                return isNoteSaved(resultUri)
            } catch (e: Throwable) {
                AppLog.error(TAG, "saveSubtitleToNote(), error: ${e.message}")
                return false
            }
        }

        /**
         * Falls back to a localized string when appName is empty. It then joins the name, a
         * subtitle label, the formatted time and the same one-based suffix as buildTitle.
         * getSubtitleTime already starts with a space, so the label and the time end up two spaces
         * apart.
         */
        fun buildSubtitle(appName: String, isMultiNotes: Boolean, noteIndex: Int): String {
            var realAppName: String
            if (appName.isEmpty()) {
                realAppName = AccessibilityApplication.sContext
                    .getString(R.string.global_aigc_settings_title)
            } else {
                realAppName = appName
            }
            return realAppName + "-" + ResourceUtils.getString(R.string.float_button_subtitle) + " " + getSubtitleTime() + if (isMultiNotes) "-${noteIndex + 1}" else ""
        }

        /**
         * Checks run in order. In breath mode the Notes package must be whitelisted, or a message
         * is shown and nothing opens. Next the Notes app must declare summary support. If it does
         * not, or if starting the activity throws, the no-note message is shown.
         */
        fun jumpToNote(context: Context, localId: String, speechType: Int) {
            if (BreathModeUtils.isBreathMode(context) &&
                !BreathModeUtils.isWhiteContain(context, "com.coloros.note")
            ) {
                ViewAnimUtils.showMessageByIdWithDuration(
                    R.string.current_mode_no_jump_to_note,
                    R.drawable.global_logo
                )
                return
            }
            if (!isSupportSummary()) {
                ViewAnimUtils.showMessageByIdWithDuration(R.string.no_note, R.drawable.global_logo)
            } else {
                try {
                    // The intent is pinned to the Notes package and carries the note's localId as
                    // guid, together with the speech type. NEW_TASK lets a non-activity context
                    // start it.
                    val intent = Intent("action.nearme.note.textnote")
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.putExtra("guid", localId) // localId
                    intent.putExtra("speech_type", speechType)
                    intent.putExtra("is_call_summary", true)
                    intent.setPackage("com.coloros.note")
                    context.startActivity(intent)
                } catch (e: Throwable) {
                    ViewAnimUtils.showMessageByIdWithDuration(
                        R.string.no_note,
                        R.drawable.global_logo
                    )
                    AppLog.warn(TAG, "saveNote no activity found to start!")
                }
            }
        }

        /**
         * Starts the Notes app's launcher activity. When the package has no launch intent nothing
         * happens, and failures are only logged.
         */
        fun startHomePageNote(requireActivity: Activity) {
            try {
                val packageManager = requireActivity.packageManager
                val intent = packageManager.getLaunchIntentForPackage("com.coloros.note")
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED)
                    requireActivity.startActivity(intent)
                }
            } catch (e: Throwable) {
                AppLog.error(TAG, "startHomePageNote error2:" + e.message)
            }
        }

        /**
         * Formats the current time as " MM/dd hour:mm" in the default locale, with the hour
         * pattern taken from TimeUtils. In right-to-left locales the text is wrapped in Unicode
         * right-to-left embedding and pop-directional-formatting marks, so it stays one unit
         * inside bidirectional text.
         */
        fun getSubtitleTime(): String {
            val layoutDirection = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
            val isRTLanguage = layoutDirection == View.LAYOUT_DIRECTION_RTL
            val currentTime: String =
                SimpleDateFormat(" MM/dd ${TimeUtils.hourPattern}:mm", Locale.getDefault()).format(Date())
            AppLog.debug(TAG, "getSubtitleFormatTime: isRTLanguage = $isRTLanguage")
            return if (isRTLanguage) "\u202B${currentTime}\u202C" else currentTime
        }

        /**
         * Entry point for saving. An empty list returns silently, and a missing Notes app shows
         * the no-note message. Otherwise every string is inserted and one summary message is
         * shown.
         */
        fun saveNotes(context: Context, resultList: List<String>) {
            if (resultList.isEmpty()) {
                AppLog.info(TAG, "saveNote: resultList is empty")
                return
            }

            if (!isNoteInstalled(context)) {
                ViewAnimUtils.showMessageById(R.string.no_note)
                AppLog.info(TAG, "saveNote: isOppoNoteInstalled is false")
                return
            }

            AppLog.debug(TAG, "saveNote: resultList.size = ${resultList.size}")
            val allSavedNum = insertNotes(context, resultList)
            showSaveResultToast(allSavedNum, resultList.size)
        }

        private fun insertNotes(context: Context, resultList: List<String>): Int {
            var allSavedNum = 0
            // The prefix is computed once, so every note in a save shares the same time. With
            // three results the titles are prefix-1, prefix-2 and prefix-3, while a single result
            // gets the bare prefix.
            val appName = "${context.getString(R.string.app_name_os14)} ${getSubtitleTime()}"
            val isMultiNotes = resultList.size > 1
            resultList.forEachIndexed { index, result ->
                if (insertNote(context, appName, isMultiNotes, index, result)) {
                    allSavedNum = allSavedNum + 1
                }
            }
            return allSavedNum
        }

        /**
         * A partial save still counts as success: saving 1 of 3 shows the saved message, and only
         * 0 saved shows the failure message.
         */
        private fun showSaveResultToast(allSavedNum: Int, noteSize: Int) {
            if (allSavedNum > 0) {
                ViewAnimUtils.showMessageById(R.string.summary_save_to_note)
                AppLog.info(TAG, "saveNote: showSaveResultToast success - $allSavedNum/$noteSize")
            } else {
                ViewAnimUtils.showMessageById(R.string.save_fail)
                AppLog.info(TAG, "saveNote: showSaveResultToast fail")
            }
        }

        /*
         * 是否安装便签
         *
         * @return true:安装了
         */
        fun isNoteInstalled(context: Context): Boolean {
            // A null package manager returns false. com.coloros.note is checked first, and
            // com.nearme.note is tried only when that lookup throws. The second package must also
            // have versionCode 500 or higher.
            val pkgManager = context.packageManager ?: return false

            try {
                val pkgInfoJP = pkgManager.getPackageInfo("com.coloros.note", 0)
                if (pkgInfoJP != null) {
                    return true
                }
            } catch (ex: Throwable) {
                try {
                    val pkgInfoCN = pkgManager.getPackageInfo("com.nearme.note", 0)
                    if (pkgInfoCN != null && pkgInfoCN.versionCode >= 500
                    ) {
                        return true
                    }
                } catch (t: Throwable) {
                    // 忽略
                }
            }
            return false
        }

        /*
         * 是否安装便签NoteProvider的插入图文类型
         * 通过查询便签apk的 AndroidManifest/provider/meta-data,根据返回值判断是否支持
         */
        fun isSupportInsertPicTextNote(): Boolean {
            // Reads a boolean flag from the Notes provider's manifest metadata, defaulting to
            // false. getProviderInfo throws when that provider component is absent, and the
            // exception is not caught here, so callers must handle it.
            val appInstance = AccessibilityApplication.sContext
            val providerInfo = appInstance.packageManager.getProviderInfo(
                ComponentName("com.coloros.note", "com.nearme.note.db.NotesProvider"),
                PackageManager.GET_META_DATA
            )
            val support = providerInfo.metaData.getBoolean("com.oplus.note.db.insert_pic_text_note", false)
            AppLog.warn(TAG, "saveSubtitleToNote(),support:$support")
            return support
        }

        /*
     * 是否安装便签NoteProvider富文本插入
     * 通过查询便签apk的 AndroidManifest/provider/meta-data,根据返回值判断是否支持
     */
        @Throws(PackageManager.NameNotFoundException::class)
        fun isSupportRichHtmlInsert(): Boolean {
            // Does the same provider lookup for the rich-note flag. NameNotFoundException is
            // declared for Java callers and is passed on to them.
            val appInstance = AccessibilityApplication.sContext
            val providerInfo = appInstance.packageManager.getProviderInfo(
                ComponentName("com.coloros.note", "com.nearme.note.db.NotesProvider"),
                PackageManager.GET_META_DATA
            )
            val support = providerInfo.metaData
                .getBoolean("com.oplus.note.db.insert_rich_note", false)
            AppLog.warn(TAG, "isSupportRichHtmlInsert(),support:$support")
            return support
        }

        /*
     * 是否安装便签支持跳转便签APP指定便签的跳转
     * 通过查询便签apk的 AndroidManifest/application/meta-data,根据返回值判断是否支持
     */
        fun isSupportSummary(): Boolean {
            // Reads summary_note_version from the Notes application metadata. Version 1 or higher
            // means jumping to a specific note is supported. Any failure, including the package
            // being absent, gives false.
            try {
                val appInstance = AccessibilityApplication.sContext
                val applicationInfo = appInstance.packageManager.getApplicationInfo(
                    "com.coloros.note", PackageManager.GET_META_DATA
                )
                val version = applicationInfo.metaData.getInt("summary_note_version", 0)
                AppLog.debug(TAG, "isSupportSummary(),support:$version")
                return version >= 1
            } catch (e: Throwable) {
                AppLog.error(TAG, "isSupportSummary(),error ${e.message}")
                return false
            }
        }

        /**
         * Maps a path to a content uri under the app's FileProvider authority. Returns null when
         * getUriForFile throws, for example for a file outside the provider's configured paths.
         */
        fun getFileUri(filePath: String): Uri? {
            var result: Uri? = null
            try {
                result = FileProvider.getUriForFile(
                    AccessibilityApplication.sContext,
                    "com.coloros.accessibilityassistant.fileprovider",
                    File(filePath)
                )
            } catch (e: Throwable) {
                AppLog.debug(TAG, "error ${e.message}")
            }
            return result
        }

        /**
         * Grants read access, with the persistable flag, to the Notes package unless another
         * package is passed. A null uri is ignored.
         */
        fun grantNotePermission(uri: Uri?, packName: String = "com.coloros.note") {
            if (uri != null) {
                AccessibilityApplication.sContext.grantUriPermission(
                    packName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION
                        or Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
                AppLog.debug(TAG, "grantUriPermission uri= $uri packName= $packName")
            }
        }
    }
}

/**
 * File-provider uris for saved audio and notes, and their read grants (Notes by default).
 */
object UriUtils {
    fun toUri(path: String): Uri? = NoteUtils.getFileUri(path)

    fun grantRead(uri: Uri?) = NoteUtils.grantNotePermission(uri)

    fun grantTo(uri: Uri?, packageName: String) = NoteUtils.grantNotePermission(uri, packageName)

    /**
     * Removes the read grant on the uri for every package it was granted to. A null uri is
     * ignored.
     */
    fun revoke(uri: Uri?) {
        uri?.let { AccessibilityApplication.sContext.revokeUriPermission(it, Intent.FLAG_GRANT_READ_URI_PERMISSION) }
    }
}
