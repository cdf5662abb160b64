/*
 * Picks a free display name for an export in shared storage and writes HTML text to a file. The
 * name search blocks its caller while it asks MediaStore for files in one relative path that start
 * with the prefix. It keeps only files that can still be opened, and numbers the new name one
 * above the highest existing copy.
 */
package com.coloros.accessibilityassistant.aikit.common.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking

object ExportFileUtil {

    /**
     * 读取设备上对应 relative_path 下所有 _display_name 前缀相同的文件名，取当前最大编号，返回最终命名
     */
    @JvmStatic
    fun getUniqueFileName(
        context: Context,
        fileNamePrefix: String,
        suffix: String,
        fileDir: String
    ): String {
        // runBlocking holds the calling thread for the whole 300 ms wait and query, even though
        // the work itself runs on the IO dispatcher.
        return runBlocking(Dispatchers.IO) {
            val resolver: ContentResolver = context.contentResolver
            val uri: Uri = MediaStore.Files.getContentUri("external_primary")
            val projection = arrayOf(
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns._ID
            )
            val selection =
                "${MediaStore.MediaColumns.DISPLAY_NAME} LIKE ?  AND ${MediaStore.MediaColumns.RELATIVE_PATH} = ?"
            // A trailing slash is appended to fileDir here, so it is given without one; the LIKE
            // pattern is only a coarse filter that the regex below narrows.
            val selectionArgs = arrayOf("${fileNamePrefix}%", "${fileDir}/")

            // 收集所有存在的文件名
            val existingNames = mutableListOf<String>()
            delay(300)
            resolver.query(
                uri,
                projection,
                selection,
                selectionArgs,
                null
            )?.use { cursor ->
                val nameIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME)
                val idIndex =
                    cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID)

                LogUtils.d(
                    "ExportDataUtils",
                    "getFileNumberName: query cursor= ${cursor.count}"
                )

                while (cursor.moveToNext()) {
                    val id = cursor.getLong(idIndex)
                    val contentUri =
                        ContentUris.withAppendedId(uri, id)
                    // Rows whose file cannot be opened raise FileNotFoundException and are left
                    // out, so they do not count when the number is chosen.
                    try {
                        // 仅收集能够打开的文件
                        resolver.openFileDescriptor(contentUri, "r")
                            ?.close()
                        val fileName = cursor.getString(nameIndex)
                        existingNames.add(fileName)
                    } catch (e: FileNotFoundException) {
                        LogUtils.d(
                            "ExportDataUtils",
                            "getFileNumberName： query e= $e"
                        )
                    }
                }
            }

            // 解析最大编号
            val pattern =
                Regex("^${Regex.escape(fileNamePrefix)}(?: \\((\\d+)\\))?${Regex.escape(suffix)}$")
            // maxNumber stays 0 both when nothing matches and when only the bare name exists, and
            // the final check tells these apart; for prefix Report and suffix .html, nothing found
            // gives Report.html, Report.html alone gives Report (1).html, and Report.html with
            // Report (2).html gives Report (3).html.
            var maxNumber = 0
            for (name in existingNames) {
                val match = pattern.find(name) ?: continue // 匹配不上时直接跳过
                val currentNum = match.groupValues[1].toIntOrNull() ?: 0 //未匹配出编号（如 "xx.html"）则默认值为 0
                LogUtils.d(
                    "ExportDataUtils",
                    "getFileNumberName： currentNum= $currentNum maxNumber= $maxNumber"
                )
                if (currentNum > maxNumber) maxNumber = currentNum
            }
            // 最大编号为 0 且默认名称不存在时，直接使用默认名称
            if (maxNumber == 0 && fileNamePrefix + suffix !in existingNames) {
                "$fileNamePrefix$suffix"
            } else "$fileNamePrefix (${maxNumber + 1})$suffix"
        }
    }

    @JvmStatic
    fun saveHtml(summaryFileContent: String?, fileName: String, directoryPath: String?): Boolean {

        // A null directory or null content is reported as failure without touching the file system.
        if (directoryPath == null || summaryFileContent == null) {
            return false
        }
        // FileOutputStream creates or overwrites the file; a missing directory surfaces as
        // FileNotFoundException, which is an IOException, so the method returns false for it too.
        val file = File(directoryPath, fileName)
        return try {
            val fos = FileOutputStream(file)
            fos.use { it.write(summaryFileContent.toByteArray(Charsets.UTF_8)) }
            true
        } catch (e: IOException) {
            LogUtils.e("ExportDataUtils", "saveHtml: exception= $e")
            false
        }
    }

}
