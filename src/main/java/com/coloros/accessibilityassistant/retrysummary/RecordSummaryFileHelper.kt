/*
 * Copies a lyric file that another app exposes, by plain path or URI, into the app's private files
 * folder under recordSummary, and hands back the private copy. copyTempLrcFile opens a read-only
 * descriptor through the content resolver and takes the file name from the URI path. It asks
 * getRecordSummaryPath for a target inside the private folder, then copyFileUsingFileChannels
 * moves the bytes with NIO channels. A failure at any step is logged and ends as null or false
 * instead of an exception reaching the caller.
 */
package com.coloros.accessibilityassistant.retrysummary

import android.content.Context
import android.net.Uri
import android.os.ParcelFileDescriptor
import com.coloros.accessibilityassistant.AccessibilityApplication
import com.coloros.accessibilityassistant.utils.AppLog
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.channels.FileChannel

/**
 * 简明笔记文件管理类
 */
object RecordSummaryFileHelper {
     /**
     * 根据描述符将源文件内容拷贝到目标文件中
     *
     * @param fileDesc 源文件描述符
     * @param toFile   目标文件
     */
    private fun copyFileUsingFileChannels(
        fileDesc: ParcelFileDescriptor,
        toFile: File
    ): Boolean {
        // Any exception, including one from opening the output stream, makes the result false,
        // which copyTempLrcFile treats as no copy.
        return try {
            val beginTime = System.currentTimeMillis()
            // getRecordSummaryPath has already created an empty target, so this removes it;
            // FileOutputStream then creates a fresh file, and no bytes from an earlier copy
            // remain.
            if (toFile.exists()) {
                toFile.delete()
            }
            var source: FileChannel? = null
            var dest: FileChannel? = null
            try {
                source = FileInputStream(fileDesc.fileDescriptor).channel
                dest = FileOutputStream(toFile).channel
                // Copies source.size() bytes from the source channel into the target, starting at
                // target offset 0.
                dest.transferFrom(
                    source,
                    0,
                    source.size()
                )
            } finally {
                // Both channels are closed even when the transfer throws; the descriptor itself is
                // closed by the caller's use block.
                source?.close()
                dest?.close()
            }
            val endTime = System.currentTimeMillis()
            AppLog.debug("RecordFileUtils", "拷贝时间：" + (endTime - beginTime))
            true
        } catch (e: Throwable) {
            AppLog.error("RecordFileUtils", "copyFileUsingFileChannels error：")
            false
        }
    }

    /**
     * 将歌词文件备份到私域
     */
    @JvmStatic
    fun copyTempLrcFile(
        context: Context,
        lrcFile: String
    ): File? {
        return try {
            // An empty path means there is no lyric file, so null is returned without calling the
            // resolver.
            if (lrcFile.isEmpty()) {
                return null
            }
            // A plain path is wrapped as a file URI; anything else (a content or file URI) goes
            // through Uri.parse.
            val inputUri = if (lrcFile.startsWith("/")) {
                Uri.fromFile(File(lrcFile))
            } else {
                Uri.parse(lrcFile)
            }
            //外部对应文件描述符
            val fileDesc: ParcelFileDescriptor =
                context.contentResolver.openFileDescriptor(inputUri, "r") ?: return null
            fileDesc.use {
                // The key runs from the last "/" of the URI path, so for "/x/a.lrc" the copy
                // lands at filesDir/recordSummary/a.lrc. A null path throws here and is caught
                // below.
                val key = inputUri.path!!.substring(inputUri.path!!.lastIndexOf("/"))
                AppLog.debug("RecordFileUtils", "copyTempLrcFile:" + RecordSummaryFileHelper@this)
                //内部文件
                val toFile = File(getRecordSummaryPath(key))
                // Success needs both a true copy result and a target that still exists afterwards.
                return if (copyFileUsingFileChannels(fileDesc, toFile) && toFile.exists()) {
                    AppLog.error("RecordFileUtils", "copyTempLrcFile success")
                    toFile
                } else {
                    null
                }
            }
        } catch (th: Throwable) {
            AppLog.error("RecordFileUtils", "copyTempLrcFile error：" + th.message)
            null
        }
    }

    /**
     * 返回私域文件路径
     *
     * @param key 文件名
     * @return 私域文件绝对路径
     */
    private fun getRecordSummaryPath(key: String): String {
        val context = AccessibilityApplication.getContext()
        val dir = File(context.filesDir, "/recordSummary/")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        val file = File(dir, key)
        // A key that resolves outside the folder, such as one holding "..", throws here, and
        // copyTempLrcFile's catch turns that into null. The key "/a.lrc" resolves to
        // filesDir/recordSummary/a.lrc and passes.
        if (!file.canonicalPath.startsWith(dir.canonicalPath + File.separator)) {
            throw IllegalArgumentException("Invalid record summary file name")
        }
        // Creating an empty placeholder means the returned path names an existing file even before
        // any copy.
        if (!file.exists()) {
            file.createNewFile()
        }
        return file.absolutePath
    }
}
