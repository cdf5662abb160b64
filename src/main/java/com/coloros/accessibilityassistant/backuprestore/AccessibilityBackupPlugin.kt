/*
 * Writes three JSON snapshots into a folder under the engine's backup root, then reports progress
 * to the engine: the settings bean, the history list and the subtitle settings bean. onCreate must
 * run first, since it sets the root path and the database path that onPreview measures. onBackup
 * derives mBackFilePath, and writeFile only works after that. A pass counts toward mCompleteCount
 * only if no write failed. onDestroy reports that count, with a result code chosen by mIsCancel.
 */
package com.coloros.accessibilityassistant.backuprestore

import android.content.Context
import android.os.Bundle
import android.os.Environment

import androidx.annotation.Keep

import com.coloros.accessibilityassistant.repository.TranslateClients
import com.coloros.accessibilityassistant.utils.AppLog
import com.coloros.accessibilityassistant.utils.FileUtils
import com.coloros.accessibilityassistant.utils.GsonUtil
import com.heytap.backup.sdk.common.host.BREngineConfig
import com.heytap.backup.sdk.component.BRPluginHandler
import com.heytap.backup.sdk.component.plugin.BackupPlugin
import com.heytap.backup.sdk.host.listener.ProgressHelper

import java.io.BufferedWriter
import java.io.File
import java.io.FileOutputStream
import java.io.OutputStreamWriter

private const val TAG = "AccessibilityBackupPlugin"

@Keep
class AccessibilityBackupPlugin : BackupPlugin() {

    /**
     * onBackup runs its body only while this is below MAX_COUNT (1); a pass with a failed write
     * leaves it at 0, so a later onBackup call can try again.
     */
    private var mCompleteCount = 0
    /**
     * Set by onCancel; blocks further onBackup passes and makes onDestroy report result 3.
     */
    private var mIsCancel = false
    /**
     * Database directory of this app, measured only by onPreview; for example, "/data" + "/data/"
     * + package + "/databases".
     */
    private var mFilePath = ""
    /**
     * Empty until onBackup sets it, so writeFile called earlier builds a path without the root
     * folder.
     */
    private var mBackFilePath = ""
    private var mRootPath = ""
    /**
     * Cleared at the start of each pass and set by writeFile on any exception.
     */
    private var mWriteFailed = false

    private fun getBackupConfigData(): String {
        val backRestoreBean = BackRestoreBean()
        // backup fills the bean from the live preferences and returns the same bean, so the JSON
        // is the current snapshot.
        return GsonUtil.toJson3(backRestoreBean.backup(context))
    }

    private fun getBackupDatabaseData(): String? {
        val all = TranslateClients.getAsrConfig().getAllHistory()
        // A null history gives null here; onBackup prepends "", so the file then holds the text
        // "null".
        return if (all != null) GsonUtil.toJson3(all) else null
    }

    private fun getSubtitleBackupConfigData(): String {
        val backRestoreBean = SubtitleBackRestoreBean()
        return GsonUtil.toJson3(backRestoreBean.backup(context))
    }

    override fun onPrepare(params: Bundle?): Bundle {
        val bundle = Bundle()
        // Same step count as MAX_COUNT, so the engine expects one completed step.
        bundle.putInt("max_count", MAX_COUNT)
        AppLog.debug(TAG, "onPrepare:$bundle")
        return bundle
    }

    override fun onPreview(params: Bundle?): Bundle {
        val bundle = Bundle()
        ProgressHelper.putMaxCount(bundle, MAX_COUNT)
        // The size reported is that of the app's database directory, not of the files onBackup
        // writes.
        val size = FileUtils.getFileSize(File(mFilePath))
        ProgressHelper.putPreviewDataSize(bundle, size)
        AppLog.debug(TAG, "onPreview size=$size")
        return bundle
    }

    override fun onBackup(params: Bundle?) {
        AppLog.debug(TAG, " onBackup")
        if (!mIsCancel && mCompleteCount < MAX_COUNT) {
            // For root "/sdcard/bk" this gives "/sdcard/bk/Accessibilityassistant".
            mBackFilePath = mRootPath + File.separator + BACKUP_FOLDER
            val file = File(mBackFilePath)
            if (!file.exists()) {
                file.mkdirs()
            }

            mWriteFailed = false
            writeFile(CONFIG_NAME, getBackupConfigData())
            // Concatenating with "" turns a null result into the four-character text "null" rather
            // than skipping the file.
            writeFile(DATABASE_NAME, "" + getBackupDatabaseData())
            writeFile(SUBTITLE_CONFIG_NAME, "" + getSubtitleBackupConfigData())

            // Counted as complete only if every write succeeded.
            if (!mWriteFailed) {
                mCompleteCount++
            }
            // Progress is sent even after a failed write, then with completed count 0.
            val progressBundle = Bundle()
            ProgressHelper.putMaxCount(progressBundle, MAX_COUNT)
            ProgressHelper.putCompletedCount(progressBundle, mCompleteCount)
            pluginHandler.updateProgress(progressBundle)
            AppLog.debug(TAG, "onBackup complete")
        }
        AppLog.debug(TAG, "onBackup")
    }

    /**
     * Any failure is logged and recorded in mWriteFailed.
     */
    fun writeFile(name: String, content: String) {
        var bufWriter: BufferedWriter? = null
        try {
            // A failure to get or open the descriptor is caught below and marks the pass as
            // failed.
            val fd = getFileDescriptor(mBackFilePath + File.separator + name)
            // UTF-8 here matches the "utf-8" decoding in the restore plugin's readFile.
            bufWriter = BufferedWriter(OutputStreamWriter(FileOutputStream(fd), "UTF-8"))
            bufWriter.write(content)
            // Flushing inside the try block means a write error sets mWriteFailed; an error during
            // close is only logged.
            bufWriter.flush()

        } catch (e: Exception) {
            mWriteFailed = true
            AppLog.errorThrowable(TAG, "", e)
        } finally {
            try {
                bufWriter?.close()
            } catch (e: Exception) {
                AppLog.errorThrowable(TAG, "", e)
            }
        }
        AppLog.debug(TAG, "onBackup")
    }

    override fun onCreate(context: Context?, pluginHandler: BRPluginHandler?, engineConfig: BREngineConfig?) {
        super.onCreate(context, pluginHandler, engineConfig)
        // engineConfig must be non-null here, or the !! throws; the root path it gives is used by
        // every later onBackup.
        mRootPath = engineConfig!!.backupRootPath
        mFilePath = Environment.getDataDirectory().path + DATA + context?.packageName + DATABASE
        AppLog.debug(TAG, "onCreate")
    }

    override fun onCancel(params: Bundle?) {
        AppLog.debug(TAG, "onCancel")
        // Only passes not yet started are stopped; a pass already writing finishes.
        mIsCancel = true
    }

    override fun onContinue(params: Bundle?) {

    }

    override fun onPause(params: Bundle?) {

    }

    override fun onDestroy(params: Bundle?): Bundle {
        val result = Bundle()
        AppLog.debug(TAG, "onDestroy")
        // Result code 3 after a cancel, 1 otherwise.
        ProgressHelper.putBRResult(result, if (mIsCancel) 3 else 1)
        ProgressHelper.putMaxCount(result, MAX_COUNT)
        // Reports 0 if no pass finished with all three writes.
        ProgressHelper.putCompletedCount(result, mCompleteCount)
        return result
    }
}
