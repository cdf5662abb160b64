/*
 * Converts an HTML file into a .docx document saved in the shared Documents directory and reports
 * the result through ExportCallback. exportDoc runs on an IO coroutine: it maps the plugin
 * detection state and starts a plugin download when the plugin is not installed. It then checks
 * that the HTML file exists, that free space exceeds three times its size, and that it does not
 * begin with the ZIP signature. exportHtml shows a loading dialog held in progressDialog, writes
 * an XML form of the note through SaxManager, has NoteExporter convert it into a cache temp file,
 * and copies that file into MediaStore. notifySuccess and notifyFailure invoke the callback on the
 * main thread and then dismiss the dialog.
 */
package com.coloros.accessibilityassistant.aikit.framework.render.core

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.os.StatFs
import android.provider.MediaStore
import android.util.Log
import com.coloros.accessibilityassistant.aikit.framework.render.dialog.LoadingDialog
import com.coloros.accessibilityassistant.aikit.framework.render.dialog.LoadingDialogHelper
import com.coloros.accessibilityassistant.aikit.framework.render.entity.ExportNoteData
import com.coloros.accessibilityassistant.aikit.framework.render.entity.WVExtraNoteData
import com.coloros.accessibilityassistant.aikit.framework.render.utils.AIWriterFileProvider
import com.oplus.aiunit.core.data.DetectData
import com.oplus.aiunit.core.data.DetectName
import com.oplus.aiunit.download.api.AIDownload
import com.oplus.aiunit.download.api.DownloadRequest
import com.oplus.aiunit.download.core.DownloadInfo
import com.oplus.aiunit.download.core.DownloadListener
import com.oplus.aiunit.toolkits.AISettings
import notes.NotesFileUtil
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.nio.charset.Charset
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 文档导出工具类
 */
object DocExportUtil {

    private const val TAG = "DocExportUtil"

    // 导出状态常量
    private const val EXPORT_SUCCESS = 1
    /**
     * Failure codes go to onFailure. EXPORT_FAILED_FILE_NOT_FOUND is also used for caught IO and
     * security errors, a rejected ZIP-format input, a failed conversion and a failed MediaStore
     * copy, not only for a missing file.
     */
    private const val EXPORT_FAILED_FILE_NOT_FOUND = 2
    private const val EXPORT_FAILED_NO_SPACE = 3
    /**
     * EXPORT_PLUGIN_STATED means the plugin is usable and is never sent to onFailure; the two
     * plugin codes below are.
     */
    private const val EXPORT_PLUGIN_STATED = 4
    private const val EXPORT_PLUGIN_NO_STATED = 5 //插件未安装
    private const val EXPORT_PLUGIN_DISABLED = 6 //插件已禁用

    // 展示等待 UI
    private var progressDialog: LoadingDialog? = null

    // 获取系统级的 Documents 目录
    private val outPutDir: String =
        Environment.DIRECTORY_DOCUMENTS


    /**
     * 选定导出文档数据类
     * @property data 导出笔记数据
     * @property docPath 导出文档路径
     * @property authority 授权
     * @property isChanged 笔记是否有修改
     */
    data class ExpDocData(
        val data: ExportNoteData,
        val docPath: String,
        val authority: String,
        val isChanged: Boolean = false
    )


    /**
     * onFailure receives one of the EXPORT_ codes above. The filePath given to onSuccess is the
     * computed .docx path, and fileUri is the MediaStore entry.
     */
    interface ExportCallback {
        /**
         * Runs on the main thread, and progressDialog is dismissed after it returns.
         */
        fun onSuccess(filePath: String, fileUri: Uri?)
        /**
         * Runs on the main thread, and progressDialog is dismissed after it returns.
         */
        fun onFailure(errorCode: Int)
    }

    /**
     * 异步导出文档
     * @param context 上下文
     * @param htmlFileName 文件名称
     * @param htmlDirPath 文件路径
     * @param callback 回调函数
     */
    fun exportDoc(
        context: Context,
        htmlFileName: String,
        htmlDirPath: String,
        callback: ExportCallback
    ) {
        // 使用协程处理异步操作
        GlobalScope.launch(Dispatchers.IO) {
            // Only FileNotFoundException, IOException and SecurityException are caught here, and
            // each is reported as EXPORT_FAILED_FILE_NOT_FOUND.
            try {
                // 检测插件状态
                val state = checkExportState(context)
                // A missing plugin starts a download but still fails this export, so the caller
                // must call exportDoc again once the plugin is installed.
                if (state == EXPORT_PLUGIN_NO_STATED) {
                    // 尝试去安装插件
                    startExportDownload(context)
                    notifyFailure(callback, EXPORT_PLUGIN_NO_STATED)
                    return@launch
                } else if (state == EXPORT_PLUGIN_DISABLED) {
                    // 插件已禁用
                    notifyFailure(callback, EXPORT_PLUGIN_DISABLED)
                    return@launch
                }

                // 检测内存
                val htmlFile = findHtmlFile(htmlDirPath, htmlFileName)
                // A missing source file is reported before the space check, because hasEnoughSpace
                // needs the file's length.
                if (htmlFile == null) {
                    notifyFailure(callback, EXPORT_FAILED_FILE_NOT_FOUND)
                    return@launch
                }
                // The space check runs before any conversion or MediaStore insert, so a full
                // volume fails without creating temp files or entries.
                if (!hasEnoughSpace(context, htmlFile)) {
                    notifyFailure(callback, EXPORT_FAILED_NO_SPACE)
                    return@launch
                }

                val html = findHtmlFile(htmlDirPath, htmlFileName)?.takeIf { it.exists() }
                if (html == null) {
                    notifyFailure(callback, EXPORT_FAILED_FILE_NOT_FOUND)
                    return@launch
                } else {
                    // HTML 有效性校验：ZIP 格式的文件不是 HTML
                    val uri = Uri.fromFile(htmlFile)
                    // An input that starts with the ZIP signature is already a packaged document
                    // rather than HTML, so it is rejected using the file-not-found code.
                    if (isDocxFile(uri, context)) {
                        notifyFailure(callback, EXPORT_FAILED_FILE_NOT_FOUND)
                        return@launch
                    }

                    // 修改存储路径为 Documents 目录
                    val docxPath =
                        generateUniqueDocxPath(
                            Environment.getExternalStoragePublicDirectory(outPutDir).absolutePath,
                            htmlFile.name.substringBeforeLast(".")
                        )
                    // docxPath only reserves a free name. exportHtml writes into a cache temp file
                    // and copies it to MediaStore under docFile's name, so docFile itself is not
                    // written.
                    val (result, fileUri) = exportHtml(
                        context, htmlFile = htmlFile, docFile = File(docxPath)
                    )

                    if (result == EXPORT_SUCCESS) {
                        notifySuccess(callback, docxPath, fileUri)
                    } else {
                        notifyFailure(callback, result)
                    }
                }
            } catch (e: FileNotFoundException) {
                notifyFailure(callback, EXPORT_FAILED_FILE_NOT_FOUND)
            } catch (e: IOException) {
                notifyFailure(callback, EXPORT_FAILED_FILE_NOT_FOUND)
            } catch (e: SecurityException) {
                notifyFailure(callback, EXPORT_FAILED_FILE_NOT_FOUND)
            }
        }
    }

    /**
     * 获取插件状态
     */
    fun checkExportState(context: Context): Int {
        // Collapses detectExportState into three values. Any state other than the two plugin
        // failure states becomes EXPORT_PLUGIN_STATED.
        val state: Int = detectExportState(context)
        if (state == EXPORT_PLUGIN_NO_STATED) {
            return EXPORT_PLUGIN_NO_STATED
        } else if (state == EXPORT_PLUGIN_DISABLED) {
            return EXPORT_PLUGIN_DISABLED
        }
        return EXPORT_PLUGIN_STATED
    }


    /**
     * 查询插件的检测数据并映射为导出状态
     */
    fun detectExportState(context: Context): Int {
        val detectData: DetectData =
            AISettings.getDetectData(context, DetectName.NOTE_EXPORT_DOC)
        val state: Int = detectData.state
        val configSize = detectData.configList?.size
        Log.d(TAG, "detectData.state = $state, configSize=$configSize")
        detectData.configList?.forEach {
            Log.d(TAG, "config: $it")
        }
        // Raw states 1, 2 and 3 map to usable, and 4 and 6 map to not installed. Every other
        // value, including 5 and negatives, maps to disabled.
        return when (detectData.state) {
            1, 2, 3 -> EXPORT_PLUGIN_STATED

            4, 6 -> EXPORT_PLUGIN_NO_STATED
            else -> EXPORT_PLUGIN_DISABLED
        }
    }

    /**
     * 下载导出插件
     */
    private fun startExportDownload(context: Context) {
        // Any download already registered under this detect name is cancelled before the new
        // request starts.
        AIDownload.cancelByName(DetectName.NOTE_EXPORT_DOC)
        // The application context is passed so that the download does not hold on to the caller's
        // Context.
        val nContext = context.applicationContext
        val request = DownloadRequest().apply {
            setDetectName(DetectName.NOTE_EXPORT_DOC)
            setEnableProgressUI(true)
            setEnableProgressCallback(true)
            setDownloadListener(downloadListener)
        }
        AIDownload.start(nContext, request)
    }

    /**
     * Every callback only logs. A successful download does not resume or retry the export that
     * triggered it.
     */
    private val downloadListener = object : DownloadListener {
        override fun onCancel() {
            Log.d(TAG, "AIDownload onCancel")
        }

        override fun onStart(startTime: Long, sizeInBytes: Long) {
            Log.d(TAG, "AIDownload onStart")
        }

        override fun onPrepare(totalSize: Long, fileSize: Long) {
            Log.d(TAG, "AIDownload onPrepare")
        }

        override fun onSuccess(
            downloadTimeMs: Long,
            bytesDownloaded: Long,
            detectOnly: Boolean
        ) {
            Log.d(TAG, "AIDownload onSuccess")
        }

        override fun onInstall() {
            Log.d(TAG, "AIDownload onInstall")
        }

        override fun onFail(errorCode: Int) {
            Log.d(TAG, "AIDownload onFail err = $errorCode")
        }

        override fun onProgress(
            downloadedBytes: Long,
            totalBytes: Long,
            downloadSpeedBps: Long
        ) {
            Log.d(TAG, "AIDownload onProgress")
        }

        override fun onQuery(downloadInfo: DownloadInfo?) {
            super.onQuery(downloadInfo)
        }
    }

    /**
     * 验证文件是否是docx文件
     */
    private fun isDocxFile(uri: Uri, context: Context): Boolean {
        // 检查 ZIP 头部 (PK..)
        val buffer = ByteArray(4)
        // If the stream is null or shorter than four bytes, the unread buffer bytes stay zero and
        // the comparison returns false.
        context.contentResolver.openInputStream(uri)?.use { it.read(buffer) }
        return buffer.contentEquals(byteArrayOf(0x50, 0x4B, 0x03, 0x04))
    }

    /**
     * 生成唯一的文件路径
     * @param outputDir 输出目录
     * @param baseName 基础名称
     */
    private fun generateUniqueDocxPath(outputDir: String, baseName: String): String {
        // The counter is shared across generatePath calls so that each new candidate advances the
        // suffix, and the first candidate that does not exist is returned. Example: with
        // report.docx and report(1).docx present, the first call yields report(1).docx, which
        // exists, and the second yields report(2).docx, which is returned.
        val counter = Ref.IntRef().apply { this.element = 1 }
        return generateSequence { generatePath(outputDir, baseName, counter) }
            .first { !File(it).exists() }
    }

    /**
     * 生成文件路径
     * @param outputDir 输出目录
     * @param baseName 基础名称
     * @param counter 计数器
     */
    private fun generatePath(outputDir: String, baseName: String, counter: Ref.IntRef): String {
        // The plain name is returned whenever it is free. Only when it exists is a numbered name
        // built and the counter incremented.
        val path = File(outputDir, "$baseName.docx")
        return if (!path.exists()) path.absolutePath else {
            File(outputDir, "$baseName(${counter.element++}).docx").absolutePath
        }
    }

    private fun findHtmlFile(htmlDirPath: String, htmlFileName: String): File? {
        val htmlFile = File(htmlDirPath, htmlFileName)
        if (!htmlFile.exists()) {
            return null
        }
        return htmlFile
    }

    /**
     * 检测空间大小
     * @param context 上下文
     * @param htmlFile HTML 文件
     */
    fun hasEnoughSpace(context: Context, htmlFile: File): Boolean {
        // Free space is measured on the volume holding the app's internal files directory, not on
        // the Documents volume.
        val stat = StatFs(context.filesDir.absolutePath)
        val availableBytes = stat.availableBlocksLong * stat.blockSizeLong
        // The input must have more than three times its size free. Example: a 2 MB HTML file needs
        // over 6 MB available.
        return availableBytes > htmlFile.length() * 3
    }

    /**
     * 导出 HTML 文件为 DOCX 文件
     * @param context 上下文
     * @param htmlFile HTML 文件
     * @param docFile DOCX 文件
     */
    private fun exportHtml(
        context: Context,
        htmlFile: File,
        docFile: File
    ): Pair<Int, Uri?> {
        // The dialog is kept in progressDialog so that notifySuccess or notifyFailure can dismiss
        // it. Each call replaces the previous reference.
        progressDialog =
            LoadingDialogHelper.showDialog(context, 0L, 0L, true)
        // 创建临时文件
        val tempDoc = createTempFile(context, docFile.nameWithoutExtension)
        logTempFile(tempDoc)
        // 调用核心转换逻辑生成 DOCX
        val htmlBody = htmlFile.readText(Charset.forName("UTF-8"))
            .replace("\n", "") // 移除所有换行符
            .replace("\r", "") // 移除所有回车符

        // The note id and update time are both taken from the current millisecond clock.
        val noteId = "doc_${System.currentTimeMillis()}"
        val extra = WVExtraNoteData(
            htmlContent = htmlBody,
            attachmentRootPath = context.filesDir.absolutePath,
            captureData = emptyMap(),
            combinedCardData = emptyMap()
        )
        // 构造数据实体
        val data = ExportNoteData(
            title = null,
            localId = noteId,
            updateTime = System.currentTimeMillis(),
            wvExtraData = extra
        )
        // docPath is the Documents directory, or an empty string when docFile has no parent.
        val entity = ExpDocData(
            data = data,
            docPath = (docFile.parent ?: ""),
            authority = AIWriterFileProvider.getAuthority()
        )
        // The XML is written beside the temp file at the temp path plus ".xml", and the returned
        // path is used from here on.
        val xmlPath: String = SaxManager.createXml(
            context = context,
            note = entity.data,
            filePath = tempDoc.absolutePath + ".xml",
            authority = entity.authority
        )
        return try {
            val file = File(xmlPath)
            // The converter receives the XML and the output file as URIs granted through the file
            // provider authority, not as raw paths.
            val xmlUri = NotesFileUtil.grantFileUri(context, xmlPath, entity.authority)
            val notesUriString = xmlUri.toString()
            val docPathUri =
                NotesFileUtil.grantFileUri(context, tempDoc.absolutePath, entity.authority)
            val docPathUriString = docPathUri.toString()
            val res = NoteExporter.exportNote(
                context = context,
                xmlPath = notesUriString,
                docPath = docPathUriString
            )
            // The XML file is deleted here because its name ends in .xml, which deleteTempFiles
            // does not match.
            file.delete()
            // Only result 0 counts as success. Any other result maps to the file-not-found code
            // without touching MediaStore.
            if (res == 0) {
                copyToMediaStore(context, tempDoc.name, docFile)
            } else {
                Pair(EXPORT_FAILED_FILE_NOT_FOUND, null)
            }
        } finally {
            // Deletes every temp_*.tmp file in the cache directory, including any left there by
            // other exports, not only this one.
            deleteTempFiles(tempDoc) // 删除所有关联临时文件
        }
    }

    /**
     * 创建临时文件
     */
    private fun createTempFile(context: Context, docName: String): File {
        val timestamp = System.currentTimeMillis()
        // The millisecond timestamp keeps repeated exports of the same name apart. The temp_
        // prefix and .tmp suffix are what isTempDocxFile matches when cleaning up.
        return File(context.cacheDir, "temp_${docName}_${timestamp}.tmp").apply {
            this.parentFile?.mkdirs()
            this.createNewFile()
        }
    }

    /**
     * 删除临时文件
     */
    private fun deleteTempFiles(tempFile: File) {
        tempFile.parentFile?.listFiles { file ->
            isTempDocxFile(file)
        }?.forEach { it.delete() }
    }

    /**
     * 复制到媒体库课
     */
    private fun copyToMediaStore(
        context: Context,
        tempDocName: String,
        docFile: File
    ): Pair<Int, Uri?> {
        // The converted file is located again by name in the cache directory, where createTempFile
        // created it.
        val tempDocx = File(context.cacheDir, tempDocName)
        if (!tempDocx.exists()) return Pair(EXPORT_FAILED_FILE_NOT_FOUND, null)

        // The entry is placed under the shared Documents relative path, using the unique name
        // chosen by generateUniqueDocxPath as its display name.
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, docFile.name)
            put(
                MediaStore.MediaColumns.MIME_TYPE,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
            )
            put(
                MediaStore.MediaColumns.RELATIVE_PATH,
                outPutDir
            )
        }

        // A null Uri from insert produces the file-not-found code through the elvis branch below.
        val uri = context.contentResolver.insert(
            MediaStore.Files.getContentUri("external"),
            values
        )

        return uri?.let {
            val outputStream = context.contentResolver.openOutputStream(it)
            val inputStream = FileInputStream(tempDocx)
            try {
                outputStream?.use { output ->
                    inputStream.use { input ->
                        input.copyTo(output)
                    }
                }
                // On success the MediaStore Uri is returned, and exportDoc passes it to onSuccess
                // together with docxPath.
                Pair(EXPORT_SUCCESS, uri)
            } catch (e: IOException) {
                // The entry inserted above is removed, so the failure carries no Uri.
                context.contentResolver.delete(it, null, null)
                Pair(EXPORT_FAILED_FILE_NOT_FOUND, null)
            } finally {
                outputStream?.close()
                inputStream.close()
            }
        } ?: Pair(EXPORT_FAILED_FILE_NOT_FOUND, null)
    }

    /**
     * 检测文件
     * @param file 文件对象
     */
    private fun isTempDocxFile(file: File): Boolean {
        val condition1 = file.name.startsWith("temp_")
        val condition2 = file.name.endsWith(".tmp")
        return condition1 && condition2
    }

    /**
     * 打印临时文件内容
     * @param tempFile 临时文件对象
     */
    private fun logTempFile(tempFile: File) {
        Log.d(TAG, "Temp File Content (first 100 chars):\n${tempFile.readText().take(100)}")
    }

    private fun notifySuccess(callback: ExportCallback, filePath: String, fileUri: Uri?) {
        // The callback runs on the main thread, so it can update UI. The dialog is dismissed only
        // after the callback returns.
        GlobalScope.launch(Dispatchers.Main) {
            callback.onSuccess(filePath, fileUri)
            progressDialog?.dismiss()
        }
    }

    private fun notifyFailure(callback: ExportCallback, errorCode: Int) {
        // Failures detected before exportHtml runs also dismiss whatever dialog progressDialog
        // currently references.
        GlobalScope.launch(Dispatchers.Main) {
            Log.d(TAG, "notifyFailure code= $errorCode")
            callback.onFailure(errorCode)
            progressDialog?.dismiss()
        }
    }
}
