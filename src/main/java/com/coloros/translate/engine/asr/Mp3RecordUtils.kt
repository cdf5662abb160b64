/*
 * Manages mp3 recordings kept as <id>.mp3 in an audios folder under the app's private files
 * directory, rebuilding that path from the Context on each call. It creates and renames files and
 * shares one with another package through a FileProvider content URI. It deletes one file, all but
 * one, or the files in a two-day window, keeping AsrSessionStore records in step and reporting
 * each action through ObraLix. Apart from createFile and getAudioFile, every method runs inside
 * runCatching, so errors are logged rather than thrown.
 */
package com.coloros.translate.engine.asr

import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import app.obralix.ObraLix
import app.util2.AsrErrorCode
import app.util2.AsrSessionStore
import app.util2.FileUtils
import app.util2.LogUtils
import java.io.File

object Mp3RecordUtils {
    private const val TAG = "Mp3RecordUtils"

    @JvmStatic
    fun createFile(filePath: String, fileName: String): File {
        LogUtils.debug(TAG, "createNewFile: $fileName")
        // Creates missing directories, and creates an empty file only when none exists, so an
        // existing recording is returned untouched. IO errors propagate to the caller.
        var directory = File(filePath)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        var file = File(directory.absolutePath, fileName)
        if (!file.exists()) {
            file.createNewFile()
        }
        return file
    }

    @JvmStatic
    fun getAudioFileName(callId: String): String {
        return callId + ".mp3"
    }

    @JvmStatic
    fun getAudioFile(context: Context, callId: String, source: Int): File {
        // Resolves to <filesDir>/audios/<callId>.mp3 and creates the file if it is missing.
        var audioFilePath = context.filesDir.absolutePath + "/audios"
        return createFile(audioFilePath, getAudioFileName(callId))
    }

    @JvmStatic
    fun renameFile(oldFilePath: String?, newFilePath: String?) {
        LogUtils.debug(TAG, "renameFile start")
        if (oldFilePath.isNullOrEmpty() || newFilePath.isNullOrEmpty()) {
            LogUtils.warn(TAG, "renameFile: old or new file is null")
            return
        }
        if (oldFilePath == newFilePath) {
            LogUtils.warn(TAG, "renameFile: old and new file are the same")
            return
        }
        runCatching {
            // 重命名文件
            var oldFile = File(oldFilePath)
            var newFile = File(newFilePath)
            // renameTo reports failure by returning false rather than throwing, so only the logged
            // result shows whether the move happened.
            var res = oldFile.renameTo(newFile)
            LogUtils.debug(TAG, "renameFile end, result = $res")
        }.onFailure {
            LogUtils.error(TAG, "renameFile error: $it")
        }
    }

    @JvmStatic
    fun deleteOtherAudioFile(context: Context, fileId: String?, source: Int) {
        runCatching {
            var audioDirPath = context.filesDir.absolutePath + "/audios"
            // Every other file in the audios directory goes to deleteFilesExcept, and the session
            // store drops the other sessions. A null fileId produces the name null.mp3.
            var audioFileName = "$fileId.mp3" // fileId.mp3
            FileUtils.deleteFilesExcept(audioDirPath, audioFileName)
            AsrSessionStore.deleteOtherSession(context, fileId)
            ObraLix.trackAsrInfo(context, source, "delete_other_audio_file", fileId)
        }.onFailure {
            LogUtils.warn(TAG, "deleteOtherAudioFile error: $it")
        }
    }

    @JvmStatic
    fun deleteExpiredAudioFiles(context: Context, source: Int) {
        runCatching {
            // 清理本地录音。
            var audioDirPath = context.filesDir.absolutePath + "/audios"
            // Two days in milliseconds is 2*24*60*60*1000 = 172800000, which fits in an Int.
            val expireFilesTimeBefore = 2 * 24 * 60 * 60 * 1000
            val expiredFiles = FileUtils.listExpiredFileNames(File(audioDirPath), expireFilesTimeBefore)
            // Session records are removed for the file names returned for that window.
            AsrSessionStore.deleteExpiredSessions(context, expiredFiles)
            ObraLix.trackAsrInfo(context, source, "delete_audio_file", null, "times_before")
        }.onFailure {
            LogUtils.warn(TAG, "deleteAudioFile error: $it")
        }
    }

    @JvmStatic
    fun shareFileByUri(context: Context, file: File, packageName: String, from: String, source: Int): Boolean {
        var shareFileSucceed = false
        runCatching {
            // This call throws if the file lies outside the paths configured for this authority,
            // which lands in onFailure and returns false.
            val uri = FileProvider.getUriForFile(
                context, "com.coloros.accessibilityassistant.fileprovider", file
            )
            LogUtils.debug(TAG, "shareFileByUri, packageName = $packageName")
            ObraLix.trackShareAudioFile(file.name, packageName, from, FileUtils.getFileSizeStr(file))
            // An empty packageName skips the grant, so the method returns false even though
            // tracking has already run.
            if (packageName.isNotEmpty()) {
                context.grantUriPermission(
                    packageName, uri, Intent.FLAG_GRANT_READ_URI_PERMISSION or
                            Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                )
                shareFileSucceed = true
            }
        }.onFailure {
            LogUtils.warn(TAG, "shareFileByUri to $packageName error: $it")
            ObraLix.trackAsrError(
                context, source, null, AsrErrorCode.AUDIO_FILE_ERROR.code, "share file to $packageName error $it"
            )
        }
        return shareFileSucceed
    }

    @JvmStatic
    fun deleteAudioFile(context: Context, fileId: String?, source: Int) {
        runCatching {
            var fileDir = context.filesDir.absolutePath + "/audios"
            // Removes only this id's mp3 and its session, unlike deleteOtherAudioFile.
            FileUtils.deleteFile("$fileDir/$fileId.mp3")
            AsrSessionStore.deleteSession(context, fileId)
            ObraLix.trackAsrInfo(context, source, "delete_audio_file", fileId)
        }.onFailure {
            LogUtils.warn(TAG, "deleteAudioFile error: $it")
        }
    }
}
