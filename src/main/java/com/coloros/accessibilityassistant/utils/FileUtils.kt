/*
 * Cleans out old cached summary files and measures how much space a folder tree takes. The two
 * cleanup methods run the same loop over a different folder under the app's files directory. Each
 * one lists the folder's entries, reads each entry's creation time through NIO and deletes the
 * entries past the age limit. Every error is logged rather than thrown, so one bad entry doesn't
 * stop the loop. getFileSize walks a folder recursively and adds up per-file byte counts, and the
 * three methods share no state.
 */
package com.coloros.accessibilityassistant.utils

import com.coloros.accessibilityassistant.AccessibilityApplication
import java.io.File
import java.io.FileInputStream
import java.nio.file.Files
import java.nio.file.attribute.BasicFileAttributes

object FileUtils {
    /**
     * Only the folder's direct entries are checked, and nothing below a subfolder is visited. A
     * missing or empty folder means nothing happens.
     */
    @JvmStatic
    fun deleteExpiredRecordSummaries() {
        val dir = File(AccessibilityApplication.sContext.filesDir, "/recordSummary/")
        if (dir.exists()) {
            val listFiles = dir.listFiles()
            if (listFiles != null && listFiles.isNotEmpty()) {
                for (file in listFiles) {
                    try {
                        val readAttributes = Files.readAttributes(
                            file.toPath(),
                            BasicFileAttributes::class.java
                        )
                        // files created more than seven days ago are removed
                        if (System.currentTimeMillis() - readAttributes.creationTime()
                                .toMillis() > 604800000
                        ) {
                            try {
                                file.delete()
                            } catch (th: Throwable) {
                                AppLog.error("FileUtils", "deleteSummaryFile error")
                            }
                        }
                    } catch (readError: Throwable) {
                        AppLog.error("FileUtils", "deleteSummaryFile readAttributes fail")
                        try {
                            file.delete()
                        } catch (deleteError: Throwable) {
                            AppLog.error("FileUtils", "deleteSummaryFile error 2")
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps as deleteExpiredRecordSummaries, run on the summary folder instead, so a change
     * to the age rule or the error handling has to be made in both.
     */
    @JvmStatic
    fun deleteExpiredSummaries() {
        val dir = File(AccessibilityApplication.sContext.filesDir, "/summary/")
        if (dir.exists()) {
            val listFiles = dir.listFiles()
            if (listFiles != null && listFiles.isNotEmpty()) {
                for (file in listFiles) {
                    try {
                        val readAttributes = Files.readAttributes(
                            file.toPath(),
                            BasicFileAttributes::class.java
                        )
                        // files created more than seven days ago are removed
                        if (System.currentTimeMillis() - readAttributes.creationTime()
                                .toMillis() > 604800000
                        ) {
                            try {
                                file.delete()
                            } catch (th: Throwable) {
                                AppLog.error("FileUtils", "deleteSummaryFile error")
                            }
                        }
                    } catch (readError: Throwable) {
                        AppLog.error("FileUtils", "deleteSummaryFile readAttributes fail")
                        try {
                            file.delete()
                        } catch (deleteError: Throwable) {
                            AppLog.error("FileUtils", "deleteSummaryFile error 2")
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns 0 for null, for a path that doesn't exist and for a plain file, because listFiles
     * only gives entries for a readable folder. Subfolders are added through recursion, and each
     * file adds what available() reports on a newly opened stream. For example, a folder holding a
     * 100-byte file and a subfolder with a 50-byte file gives 100 + 50 = 150.
     */
    fun getFileSize(file: File?): Long {
        var j = 0L
        if (file == null) {
            return 0L
        }
        if (file.exists()) {
            val listFiles = file.listFiles()
            if (listFiles == null) {
                return 0L
            }
            for (child in listFiles) {
                if (child.isDirectory) {
                    j += getFileSize(child)
                } else {
                    var fileInputStream: FileInputStream? = null
                    try {
                        fileInputStream = FileInputStream(child)
                        j += fileInputStream.available().toLong()
                    } catch (e: Exception) {
                        AppLog.error("FileUtils", "getFileSizes e=$e")
                    } finally {
                        // Closing in finally releases the stream even when available() threw after
                        // the file was opened.
                        try {
                            fileInputStream?.close()
                        } catch (closeError: Exception) {
                            AppLog.error("FileUtils", "getFileSizes close error e=$closeError")
                        }
                    }
                }
            }
        }
        return j
    }
}
