/*
 * Reads the three JSON files from the backup folder under the engine's restore root and applies
 * them in order: the settings bean, the history list, then the subtitle settings bean. onCreate
 * sets the root path. onRestore derives mRestorePath, and readFile depends on it. A file that
 * cannot be opened or read yields "", so each restore step gets empty text instead of an
 * exception. Progress and the final result always report one completed step.
 */
package com.coloros.accessibilityassistant.backuprestore

import android.content.Context
import android.os.Bundle
import android.util.Log

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.repository.local.HistoryContent
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.FileUtils
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.google.gson.reflect.TypeToken
import com.heytap.backup.sdk.common.host.BREngineConfig
import com.heytap.backup.sdk.component.BRPluginHandler
import com.heytap.backup.sdk.component.plugin.RestorePlugin
import com.heytap.backup.sdk.host.listener.ProgressHelper

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream

/**
 * Read chunk size in bytes for readFile.
 */
private const val DEFAULT_BUFFER_SIZE = 512

private const val TAG = "AccessibilityRestorePlugin"

@Keep
class AccessibilityRestorePlugin : RestorePlugin() {

    /**
     * Set by onCancel; skips the restore body and makes onDestroy report result 3.
     */
    private var mIsCancel = false
    /**
     * Empty until onRestore sets it, so readFile must not run before that.
     */
    private var mRestorePath = ""
    /**
     * Becomes "" when the engine config or its restore path is null.
     */
    private var mRestoreRootPath = ""

    override fun onPrepare(params: Bundle?): Bundle {
        val bundle = Bundle()
        bundle.putInt("max_count", MAX_COUNT)
        return bundle
    }

    override fun onPreview(params: Bundle?): Bundle {
        val bundle = Bundle()
        ProgressHelper.putMaxCount(bundle, MAX_COUNT)
        // Measures the whole backup folder, since mRestorePath is not yet set when preview runs.
        val size = FileUtils.getFileSize(File(mRestoreRootPath + File.separator + BACKUP_FOLDER))
        ProgressHelper.putPreviewDataSize(bundle, size)
        AppLog.debug(TAG, "onPreview size=$size")
        return bundle
    }

    /**
     * mRestorePath is only set here, so onPreview builds the same path itself.
     */
    override fun onRestore(params: Bundle?) {
        AppLog.debug(TAG, " onRestore")
        // The progress update below is still sent when cancelled.
        if (!mIsCancel) {
            mRestorePath = mRestoreRootPath + File.separator + BACKUP_FOLDER
            val file = File(mRestorePath)
            // A missing folder is created so the reads below can still go ahead.
            if (!file.exists()) {
                file.mkdirs()
            }
            AppLog.debug(TAG,"mRestorePath:"+ mRestorePath)
            // All three files are read before any value is applied.
            val configJson = readFile(CONFIG_NAME)
            val databaseJson = readFile(DATABASE_NAME)
            val subtitleConfigJson = readFile(SUBTITLE_CONFIG_NAME)

            restoreConfig(configJson)
            restoreDatabase(databaseJson)
            restoreSubtitleConfig(subtitleConfigJson)
        }

        val progressBundle = Bundle()
        // Reports 1 of 1 whether or not the restore ran or succeeded.
        ProgressHelper.putMaxCount(progressBundle, 1)
        ProgressHelper.putCompletedCount(progressBundle, 1)
        pluginHandler.updateProgress(progressBundle)
    }

    fun readFile(name: String): String {
        AppLog.debug(TAG, " onRestore")

        val fd = getFileDescriptor(mRestorePath + File.separator + name)
        // With no descriptor the caller gets "", which each restore step must tolerate.
        if (fd == null) {
            AppLog.warn(TAG, "onRestore fileDescriptor == null")
            return ""
        }
        var fin: FileInputStream? = null
        try {
            fin = FileInputStream(fd)
            val outputStream = ByteArrayOutputStream()
            val byteArray = ByteArray(DEFAULT_BUFFER_SIZE)
            // Reads until -1; a 1200-byte file arrives in chunks of 512, 512 and 176 bytes.
            while (true) {
                val len = fin.read(byteArray, 0, DEFAULT_BUFFER_SIZE)
                if (len == -1) {
                    break
                }
                outputStream.write(byteArray, 0, len)
            }
            // Decoding the whole buffer at once keeps multi-byte UTF-8 characters intact even when
            // a chunk boundary splits them.
            return outputStream.toString("utf-8")
        } catch (e: Exception) {
            Log.e(TAG, "", e)
            // Any read error gives "", which restoreDatabase skips and the bean steps pass to the
            // parser.
            return ""
        } finally {
            try {
                fin?.close()
            } catch (e: Exception) {
                Log.e(TAG, "", e)
            }
        }
    }

    override fun onCreate(context: Context?, pluginHandler: BRPluginHandler?, engineConfig: BREngineConfig?) {
        super.onCreate(context, pluginHandler, engineConfig)
        mRestoreRootPath = engineConfig?.restoreRootPath ?: ""
        AppLog.debug(TAG, "onCreate")
    }

    override fun onCancel(params: Bundle?) {
        mIsCancel = true
    }

    override fun onContinue(params: Bundle?) {

    }

    override fun onPause(params: Bundle?) {

    }

    override fun onDestroy(params: Bundle?): Bundle {
        val result = Bundle()
        ProgressHelper.putBRResult(result, if (mIsCancel) 3 else 1)
        ProgressHelper.putMaxCount(result, MAX_COUNT)
        // Completed count is fixed at 1, matching the single step in onRestore.
        ProgressHelper.putCompletedCount(result, 1)
        AppLog.debug(TAG, "onDestroy:$result")
        return result
    }

    private fun restoreConfig(configJson: String) {
        AppLog.debug(TAG, "restore:$configJson")
        val restoreBean = GsonUtil.fromJson2<BackRestoreBean>(configJson, BackRestoreBean::class.java)
        // restore runs only when parsing yields a bean.
        restoreBean?.restore(context)
    }

    private fun restoreDatabase(databaseJson: String?) {
        // Empty text from a failed read ends here without touching the history.
        if (databaseJson == null || databaseJson.isEmpty())
            return

        // The anonymous TypeToken keeps the element type, so Gson builds HistoryContent objects
        // instead of generic maps.
        val type = object : TypeToken<List<HistoryContent>>() {

        }.type
        val sites = GsonUtil.fromJson2<ArrayList<HistoryContent>>(databaseJson, type)
        // An empty list is skipped, so the history store is not called with nothing to insert.
        if (sites != null && !sites.isEmpty()) {
            AppLog.debug(TAG, "restoreDatabase sites size: " + sites.size)
            TranslateClients.getAsrConfig().insertHistoryList(sites)
        }
    }

    private fun restoreSubtitleConfig(configJson: String) {
        AppLog.debug(TAG, "restoreSubtitleConfig:$configJson")
        val restoreBean = GsonUtil.fromJson2<SubtitleBackRestoreBean>(configJson, SubtitleBackRestoreBean::class.java)
        restoreBean?.restore(context)
    }
}
